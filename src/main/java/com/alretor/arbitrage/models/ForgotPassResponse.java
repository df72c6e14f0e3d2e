/*
 * Holds no fields, so a parsed answer carries no data.
 */
package com.alretor.arbitrage.models;

public class ForgotPassResponse {
}
