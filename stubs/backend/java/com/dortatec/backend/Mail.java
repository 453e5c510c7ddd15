/* Part of the stand-in for the app's PHP backend (for tests and local runs): one mail the server would have sent. */
package com.dortatec.backend;

public class Mail {
    public final String to, subject, body;

    public Mail(String to, String subject, String body) {
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public String toString() {
        return "To: " + to + "\nSubject: " + subject + "\n\n" + body;
    }
}
