package com.google.blockly.android.codegen;

/**
 * Stand-in for Blockly's generator language: the name of the generator object that the generator
 * files assign their templates to.
 */
public class LanguageDefinition {
    public static final LanguageDefinition JAVASCRIPT_LANGUAGE_DEFINITION = new LanguageDefinition("Blockly.JavaScript");

    public final String mGeneratorRef;

    public LanguageDefinition(String generatorRef) {
        mGeneratorRef = generatorRef;
    }
}
