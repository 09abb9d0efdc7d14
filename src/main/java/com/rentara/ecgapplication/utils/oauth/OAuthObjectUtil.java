/*
 * Declares an empty class with no fields or methods.
 */
package com.rentara.ecgapplication.utils.oauth;

public class OAuthObjectUtil {
}
