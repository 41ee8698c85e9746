/*
 * Declares an empty class with no fields, constructors or methods beyond those of Object.
 */
package com.bratanex.plugins.scanner;

public class InitOutcomeEvent {
}
