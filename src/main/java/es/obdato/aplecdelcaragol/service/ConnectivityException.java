package es.obdato.aplecdelcaragol.service;

/**
 * Thrown by the synchronizers when the device has no active data connection, before any request
 * is made.
 */
public class ConnectivityException extends Exception {

	/**
	 * Carries no fields. The fixed id keeps serialized forms compatible.
	 */
	private static final long serialVersionUID = 1L;

}
