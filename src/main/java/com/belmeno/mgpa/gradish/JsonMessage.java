package com.belmeno.mgpa.gradish;

/**
 * A JSON text for the game with its kind.
 */
public class JsonMessage {
    public final MessageType type;
    public final String json;

    public JsonMessage(MessageType type, String json) {
        this.type = type;
        this.json = json;
    }
}
