/*
 * Reuses androidx FileProvider unchanged under its own class name.
 */
package com.tencent.tmgp.plugin;

import androidx.core.content.FileProvider;

public class GameFileProvider extends FileProvider {

}
