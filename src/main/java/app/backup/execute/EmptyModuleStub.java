/*
 * An empty public class with no fields, methods or behavior.
 */
package app.backup.execute;

public class EmptyModuleStub {}
