/*
 * The view ids that the chat screens (login, register, lobby, room) look up.
 */
package unnamed;

/**
 * Holds R.id values as plain int constants, usable anywhere a view id is expected, such as
 * findViewById.
 */
public final class Keys {
    /**
     * The email, password and repeat-password fields, plus the buttons, errors and hints of the
     * login and register forms.
     */
    public static final int EMAIL_ET = R.id.email_et;
    public static final int PASSWORD_ET = R.id.password_et;
    public static final int REPEAT_PASSWORD_ET = R.id.repeat_password_et;
    public static final int LOGIN_BTN = R.id.login_btn;
    public static final int LOGIN_ERROR = R.id.login_error;
    public static final int LOGIN_HINT = R.id.login_hint;
    public static final int REGISTER_BTN = R.id.register_btn;
    public static final int REGISTER_ERROR = R.id.register_error;
    public static final int REGISTER_HINT = R.id.register_hint;
    /**
     * The room id field, its error text and the join button.
     */
    public static final int ROOM_ID_ET = R.id.room_id_et;
    public static final int ROOM_ID_ERROR = R.id.room_id_error;
    public static final int JOIN_BTN = R.id.join_btn;
    /**
     * The message list, the input field and the send button.
     */
    public static final int MESSAGES_RV = R.id.messages_rv;
    public static final int MESSAGE_INPUT = R.id.message_input;
    public static final int SEND_BTN = R.id.send_btn;

    /**
     * The private constructor means the class only holds constants and is never instantiated.
     */
    private Keys() {
    }
}
