/*
 * Exposes REST_API_LEVEL, a public static non-final int that starts at 1.
 */
package br.welvora.app.rest;

public class ResourceConstants {

    private static int V1_JULY_2014 = 1;

    public static int REST_API_LEVEL = V1_JULY_2014;
}
