/*
 * Each constant only selects one case of the switch in validations; the enum itself carries no
 * rule or data.
 */
package com.jalnelor.Login;

/**
 * The sign-up form's checks, each run by MainActivity.validations on one field's text.
 */
public enum ValidateAction {
    isValidSalutation,
    isValidFirstname,
    isValidPassword,
    isValidphone,
    isValidMail,
    isCheckboxChecked
}
