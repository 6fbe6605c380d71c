/*
 * Wraps a single url string field.
 */
package com.soldero.beans;

public class BaseUrlBean {

    private String url;
}
