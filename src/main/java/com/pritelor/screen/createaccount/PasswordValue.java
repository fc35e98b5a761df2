package com.pritelor.screen.createaccount;

/**
 * A password with its confirmation, as the user typed them.
 */
public class PasswordValue {

    private final String password;
    private final String confirmation;

    public PasswordValue(String password, String confirmation) {
        this.password = password;
        this.confirmation = confirmation;
    }

    public String getPassword() {
        return password;
    }

    public String getConfirmation() {
        return confirmation;
    }
}
