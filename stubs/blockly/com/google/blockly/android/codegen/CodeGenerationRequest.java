package com.google.blockly.android.codegen;

/**
 * Stand-in for Blockly's code generation request: only its callback, which receives the
 * generated program.
 */
public class CodeGenerationRequest {
    public interface CodeGeneratorCallback {
        void onFinishCodeGeneration(String generatedCode);
    }
}
