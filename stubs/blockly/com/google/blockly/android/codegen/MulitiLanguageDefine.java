package com.google.blockly.android.codegen;

/**
 * Stand-in for the Blockly fork's message set: the asset path of the messages file
 * ({@code Blockly.Msg.NAME = "text";} lines) that block labels refer to as %{BKY_NAME}.
 */
public class MulitiLanguageDefine {
    public final String mMessagesPath;

    public MulitiLanguageDefine(String messagesPath) {
        mMessagesPath = messagesPath;
    }
}
