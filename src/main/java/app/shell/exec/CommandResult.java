/*
 * Plain holder pairing a command's exit code with its text output.
 */
package app.shell.exec;

public class CommandResult {

    /**
     * 执行结果
     */
    public int exitCode;
    /**
     * 执行返回结果
     */
    public String output;

    public CommandResult(int code, String msg) {
        this.exitCode = code;
        this.output = msg;
    }
}
