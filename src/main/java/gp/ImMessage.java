package gp;

/**
 * An IM message as ChatInfo holds it.
 */
public class ImMessage {
}
