/*
 * Single-method contract: updateBasic receives one string.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

public interface IBasic {
    void updateBasic(String s);
}
