/*
 * Declares an empty class with no fields or methods in the activities package.
 */
package br.com.daltafen.copiloto.mobile.Activities;

public class Testeee {
}
