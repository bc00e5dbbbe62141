package com.valrebex.android.asb.keyboard;

/**
 * Callbacks used by WizardForm to validate fields, submit, report errors and cancel. A submit
 * error field that is not part of the form falls back to the field that was submitted.
 */
public interface WizardListener {
    /**
     * Validates the input of the field
     * @param field modified field
     * @return "true" if validation passed, "false" otherwise
     */
    boolean validateField(WizardField field);

    /**
     * Gets the message to be shown when field fails validation
     * @param field field which validation failed
     * @return message for field validation error
     */
    String getValidateErrorMessage(WizardField field);

    /**
     * Gets the field flagged as the error field after a submission error
     * @return field flagged as the error field
     */
    WizardField getSubmitErrorField();

    /**
     * Submits the input data of the form
     * @return "true" if submission succeed, "false" otherwise
     */
    boolean submitForm();

    /**
     * Gets the message to be associated with a submitting error
     * @return submitting error message
     */
    String getSubmitErrorMessage();

    /**
     * Cancels form submission
     */
    void cancelForm();
}
