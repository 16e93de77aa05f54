/*
 * Checked exception type that declares nothing beyond its serialization id.
 */
package com.evvidor.teamateservice.exception;

public class DataFormatException extends Exception {

	private static final long serialVersionUID = 5831413043913590613L;

}
