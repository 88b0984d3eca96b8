/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.vector.update_app.custom;

public interface DownloadListener2 {
}
