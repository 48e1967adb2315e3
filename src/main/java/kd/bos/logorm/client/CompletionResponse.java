/*
 * Marker type for the result of a storage request; each action's parse returns one.
 */
package kd.bos.logorm.client;

public interface CompletionResponse {
}
