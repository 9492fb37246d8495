/*
 * Stand-in for Firebase Auth (Google's sign-in service cannot be reached here). Email and password
 * accounts are kept on this machine for as long as the process lives: signing in checks the
 * password of an account made earlier, and a password-reset email is "sent" only to an address
 * that has an account: its link (mode=resetPassword, with a code made here) is written to the log
 * in place of the email, and verifyPasswordResetCode answers the address the code was made for. A sign-in link for an email address is made here and written to the log in
 * place of the email; signing in with it makes the address's account when there is none. A phone
 * credential signs in when its code is the one made for its verification (see PhoneAuthProvider);
 * one account is kept per number. Nobody is signed in at the start, so there is no current user.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String[]> phoneCodes = new HashMap<>();
    private final Map<String, String> linkCodes = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.contains("@") || password == null || password.length() < 6) {
            // A bad address and a short password both fail here as ERROR_INVALID_CREDENTIAL;
            // Firebase reports ERROR_INVALID_EMAIL for the address and ERROR_WEAK_PASSWORD for the
            // password.
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The email address or password is badly formatted."));
        }
        if (users.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        passwords.put(email, password);
        return signedIn(accountOf(email));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = users.get(email);
        if (user == null || !password.equals(passwords.get(email))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        resetCodes.put(code, email);
        Log.i("FirebaseAuth", "Password reset email to " + email
                + ": https://accounts.example/acctmgmt/__/auth/action?mode=resetPassword&oobCode=" + code);
        return Tasks.forResult(null);
    }

    public synchronized Task<String> verifyPasswordResetCode(String code) {
        String email = resetCodes.get(code);
        if (email == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_ACTION_CODE",
                    "The action code is invalid. This can happen if the code is malformed, expired, or has already been used."));
        }
        return Tasks.forResult(email);
    }

    synchronized void codeSent(String verificationId, String phoneNumber, String code) {
        phoneCodes.put(verificationId, new String[]{phoneNumber, code});
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            String[] sent = phoneCodes.get(phone.verificationId);
            if (sent == null || !sent[1].equals(phone.getSmsCode())) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                        "The SMS verification code used to create the phone auth credential is invalid."));
            }
            phoneCodes.remove(phone.verificationId);
            return signedIn(accountOf(sent[0]));
        }
        // Only phone credentials sign in here; Firebase also signs in with email, Google and other
        // providers' credentials.
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The credential is not supported."));
    }

    public synchronized Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        if (email == null || !email.contains("@")) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        linkCodes.put(code, email);
        // The link is built on the continue URL itself, with its query replaced; Firebase's link
        // goes to its own action handler first.
        String link = Uri.parse(settings.url).buildUpon().clearQuery()
                .appendQueryParameter("mode", "signIn")
                .appendQueryParameter("oobCode", code)
                .appendQueryParameter("continueUrl", settings.url).build().toString();
        Log.i("FirebaseAuth", "Sign-in email to " + email + ": " + link);
        return Tasks.forResult(null);
    }

    public synchronized boolean isSignInWithEmailLink(String link) {
        Uri uri = Uri.parse(link);
        // The code must also be one made here and not yet used; Firebase only checks the link's
        // form.
        return "signIn".equals(uri.getQueryParameter("mode")) && linkCodes.containsKey(uri.getQueryParameter("oobCode"));
    }

    public synchronized Task<AuthResult> signInWithEmailLink(String email, String link) {
        String code = Uri.parse(link).getQueryParameter("oobCode");
        if (code == null || email == null || !email.equals(linkCodes.get(code))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_ACTION_CODE",
                    "The action code is invalid. This can happen if the code is malformed, expired, or has already been used."));
        }
        linkCodes.remove(code);
        return signedIn(accountOf(email));
    }

    private FirebaseUser accountOf(String key) {
        FirebaseUser user = users.get(key);
        if (user == null) {
            user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
            if (key.contains("@")) {
                user.email = key;
            } else {
                user.phoneNumber = key;
            }
            users.put(key, user);
        }
        return user;
    }

    synchronized Task<Void> reauthenticate(FirebaseUser user, AuthCredential credential) {
        // Only email credentials can pass here; Firebase re-authenticates with any provider's
        // credential.
        if (credential instanceof EmailAuthCredential) {
            EmailAuthCredential emailCredential = (EmailAuthCredential) credential;
            if (emailCredential.email.equals(user.email) && emailCredential.password.equals(passwords.get(user.email))) {
                return Tasks.forResult(null);
            }
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                "The password is invalid or the user does not have a password."));
    }

    synchronized Task<Void> updateEmail(FirebaseUser user, String newEmail) {
        // No recent sign-in is asked for here, unlike Firebase, which can fail with
        // ERROR_REQUIRES_RECENT_LOGIN.
        if (newEmail == null || !newEmail.contains("@")) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        FirebaseUser holder = users.get(newEmail);
        if (holder != null && holder != user) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        if (user.email != null) {
            users.remove(user.email);
            String password = passwords.remove(user.email);
            if (password != null) passwords.put(newEmail, password);
        }
        user.email = newEmail;
        users.put(newEmail, user);
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
