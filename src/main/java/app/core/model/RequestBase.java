package app.core.model;

/**
 * Base class of ServiceRequest. Neither the class nor its callers need any member of it.
 */
public abstract class RequestBase {
}
