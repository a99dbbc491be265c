package com.briritor.kernel.helper;

/**
 * Held by the x9 indexed presenters next to their index; it carries no state of its own.
 */
public class SessionHelper {
}
