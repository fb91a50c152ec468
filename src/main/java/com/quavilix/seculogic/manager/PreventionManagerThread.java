/*
 * Declares a Thread subclass that adds no fields or methods.
 */
package com.quavilix.seculogic.manager;

public class PreventionManagerThread extends Thread {

}
