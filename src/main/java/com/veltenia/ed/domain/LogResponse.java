/*
 * Declares no fields or methods, so an instance carries no data beyond its type.
 */
package com.veltenia.ed.domain;

public class LogResponse {
}
