/*
 * Empty type used as the reply to a payment submission, with no fields.
 */
package com.tapsdk.antiaddiction.entities.response;

public class SubmitPayResult {
}
