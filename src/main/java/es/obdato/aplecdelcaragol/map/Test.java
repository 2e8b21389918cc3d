/*
 * Declares an empty public class with no fields or methods.
 */
package es.obdato.aplecdelcaragol.map;

public class Test {
}
