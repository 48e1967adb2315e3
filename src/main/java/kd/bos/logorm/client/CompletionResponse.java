package kd.bos.logorm.client;

/**
 * The answer of a request whose success is all that is read.
 */
public interface CompletionResponse {
}
