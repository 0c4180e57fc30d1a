/*
 * Account flows tested against the backend: each screen is driven by typing into its fields and
 * clicking, and the checks read toasts, whether the screen finishes, and the stored _User and
 * _Installation rows through REST queries. Client-side checks are tested one missing field at a
 * time in the order the screen applies them. The link helper finds the mail sent for verification
 * or reset, and opening the verification link lets a login that was refused go through. Facebook
 * profile handling is driven by calling its callback with a JSON response, and the last test
 * checks the email, field, name, avatar and user-type rules directly.
 */
package com.quabelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.facebook.FacebookActivity;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.quabelix.AppTestCase;
import com.quabelix.R;
import com.quabelix.model.UserProfile;
import com.quabelix.util.EmailValidator;
import com.quabelix.util.ViewUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sign up, log in, forgot password, the Facebook hand-off and log out. */
public class AccountsTest extends AppTestCase {

    /**
     * Saves the current installation first so it has an object id, then reads its stored row by
     * that id.
     */
    private static JSONObject installation() throws Exception {
        ParseInstallation.getCurrentInstallation().save();
        return rest("GET", "classes/_Installation/" + ParseInstallation.getCurrentInstallation().getObjectId(), null);
    }

    @Test
    public void signUpRefusesMissingFieldsInOrderThenCreatesTheUserAndMailsTheLink() throws Exception {
        CreateAccountActivity screen = start(CreateAccountActivity.class, new Intent());
        // The checks run in order: username, email, valid email, password; the query below proves
        // that none of the refused clicks created the user.
        refuses(screen, R.id.btn_sign_up, "Please enter a username");
        String name = unique("new");
        type(screen, R.id.edt_username, name);
        refuses(screen, R.id.btn_sign_up, "Please enter your email");
        type(screen, R.id.edt_email, "not-an-email");
        refuses(screen, R.id.btn_sign_up, "Please enter a valid email");
        type(screen, R.id.edt_email, name + "@mail.example");
        refuses(screen, R.id.btn_sign_up, "Please enter your password");
        assertEquals(0, query("_User", "{\"username\":\"" + name + "\"}").length());

        type(screen, R.id.edt_password, PASSWORD);
        click(screen, R.id.btn_sign_up);
        // A successful sign up finishes the screen and toasts the verification request.
        await("signed up", screen::isFinishing);
        assertEquals("Please verify your email", toast());
        String id = ParseUser.getCurrentUser().getObjectId();
        // A new user is stored with userType 0; the -1 fallback keeps the wait going until the
        // field is written.
        await("user type", () -> query("_User", "{\"username\":\"" + name + "\"}").getJSONObject(0).optInt("userType", -1) == 0);
        // The installation's user pointer can be missing at first, so the comparison yields null
        // until the link arrives.
        await("installation linked", () -> id.equals(installation().optJSONObject("user") == null ? null
                : installation().getJSONObject("user").getString("objectId")));
        // A verification mail must have been sent to the new address.
        link(name + "@mail.example", "verify_email");

        CreateAccountActivity taken = start(CreateAccountActivity.class, new Intent());
        type(taken, R.id.edt_username, name);
        type(taken, R.id.edt_email, unique("other") + "@mail.example");
        type(taken, R.id.edt_password, PASSWORD);
        click(taken, R.id.btn_sign_up);
        // Reusing the name with a fresh email fails on the backend; the screen hides its progress
        // bar again and stays open.
        await("name taken", () -> "Account already exists for this username.".equals(toast()));
        assertEquals(View.GONE, taken.progressBar.getVisibility());
        assertFalse(taken.isFinishing());
    }

    @Test
    public void logInRefusesEmptyWrongAndUnverifiedThenLetsTheVerifiedUserIn() throws Exception {
        UserProfile user = signUp("login", false);
        // Logs out so the login screen starts with no current user.
        ParseUser.logOut();
        LoginActivity screen = start(LoginActivity.class, new Intent());
        refuses(screen, R.id.btn_sign_in, "Please enter a username");
        type(screen, R.id.edt_username, user.getUsername());
        refuses(screen, R.id.btn_sign_in, "Please enter your password");
        type(screen, R.id.edt_password, "wrong");
        click(screen, R.id.btn_sign_in);
        await("refused", () -> "Invalid username/password.".equals(toast()));

        type(screen, R.id.edt_password, PASSWORD);
        click(screen, R.id.btn_sign_in);
        // The right password with an unverified email is still refused, and the screen stays open.
        await("verify message", () -> "Please verify your email".equals(toast()));
        assertFalse(screen.isFinishing());

        get(link(user.getEmail(), "verify_email"));
        // Once the verification link has been opened, the same filled-in fields log in: the screen
        // finishes with RESULT_OK and the installation is linked to the user.
        click(screen, R.id.btn_sign_in);
        await("logged in", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        await("installation linked", () -> user.getObjectId().equals(installation().getJSONObject("user").getString("objectId")));
    }

    @Test
    public void forgotPasswordRefusesEmptyAndInvalidEmailsThenMailsTheReset() throws Exception {
        UserProfile user = signUp("forgot", false);
        ForgotPasswordActivity screen = start(ForgotPasswordActivity.class, new Intent());
        // An empty email is refused with a message of its own, different from the one for an
        // invalid email.
        refuses(screen, R.id.btn_send, "Please input your email");
        type(screen, R.id.edt_email, "nobody");
        refuses(screen, R.id.btn_send, "Please enter a valid email");
        type(screen, R.id.edt_email, user.getEmail());
        click(screen, R.id.btn_send);
        await("reset sent", screen::isFinishing);
        assertEquals("A password reset email has been sent", toast());
        // A password reset mail must have been sent to the address.
        link(user.getEmail(), "password");
    }

    @Test
    public void facebookSignInReachesTheFacebookLoginAndItsProfileFillsTheUser() throws Exception {
        LoginActivity screen = start(LoginActivity.class, new Intent());
        click(screen, R.id.iv_fb);
        // The Facebook button hands off to the Facebook SDK's login activity.
        assertEquals(FacebookActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        UserProfile user = signUp("facebook", true);
        MainActivity main = start(MainActivity.class, new Intent());
        // Feeds the profile callback a JSON response directly; the saved user must get userType 1
        // plus name, profileEmail and fbId from that response.
        new MainActivity.FacebookProfileCallback(new MainActivity.FacebookProfileRequest(main, user)).onCompleted(
                new JSONObject("{\"id\":\"1234\",\"name\":\"Fay Book\",\"email\":\"fay@book.example\"}"), null);
        String where = "{\"objectId\":\"" + user.getObjectId() + "\"}";
        await("profile saved", () -> query("_User", where).getJSONObject(0).optInt("userType") == 1);
        JSONObject saved = query("_User", where).getJSONObject(0);
        assertEquals("Fay Book", saved.getString("name"));
        assertEquals("fay@book.example", saved.getString("profileEmail"));
        assertEquals("1234", saved.getString("fbId"));

        // A response without email must still save the user with userType 1 and its fbId.
        UserProfile noEmail = signUp("facebook", true);
        new MainActivity.FacebookProfileCallback(new MainActivity.FacebookProfileRequest(main, noEmail)).onCompleted(new JSONObject("{\"id\":\"5678\",\"name\":\"No Mail\"}"), null);
        String noEmailWhere = "{\"objectId\":\"" + noEmail.getObjectId() + "\"}";
        await("profile without email saved", () -> query("_User", noEmailWhere).getJSONObject(0).optInt("userType") == 1);
        assertEquals("5678", query("_User", noEmailWhere).getJSONObject(0).getString("fbId"));
    }

    @Test
    public void logOutUnlinksTheInstallationAndOpensTheLoginScreen() throws Exception {
        signUp("logout", true);
        // Built through a controller kept here so the activity can later be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        click(main, R.id.iv_menu);
        click(main, R.id.menu_logout);
        await("login screen", () -> {
            Intent next = nextStarted(main);
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertNull(ParseUser.getCurrentUser());
        // After log out the installation's user pointer holds a placeholder id rather than the
        // logged-out user.
        await("installation unlinked", () -> "dummyUserId".equals(installation().getJSONObject("user").getString("objectId")));
        // After pause and resume the last menu item reads Log in, since no user is signed in.
        controller.pause().resume();
        assertEquals("Log in", ((TextView) main.findViewById(R.id.menu_logout)).getText().toString());
    }

    @Test
    public void accountRulesForEmailsFieldsNamesAndAvatars() throws Exception {
        // The validator accepts a full address and rejects a missing domain, the empty string and
        // null.
        assertTrue(EmailValidator.isValidEmail("a.b@c.example"));
        assertFalse(EmailValidator.isValidEmail("a@"));
        assertFalse(EmailValidator.isValidEmail(""));
        assertFalse(EmailValidator.isValidEmail(null));

        LoginActivity screen = start(LoginActivity.class, new Intent());
        EditText field = (EditText) screen.findViewById(R.id.edt_username);
        field.setText("   ");
        // A field of only spaces counts as filled; only an empty field is refused, and the given
        // message is shown as a toast.
        assertTrue(ViewUtils.validateEditText(screen, field, "empty"));
        field.setText("");
        assertFalse(ViewUtils.validateEditText(screen, field, "empty"));
        assertEquals("empty", toast());

        signUp("uploader", true);
        UserProfile user = new UserProfile();
        user.setUsername("sam");
        // getDisplayName falls back to the username until a name is set.
        assertEquals("sam", user.getDisplayName());
        user.setName("Sam Seller");
        assertEquals("Sam Seller", user.getDisplayName());
        user.setProfileEmail("profile@mail.example");
        // getEmailAddress returns profileEmail until an account email is set, then prefers the
        // account email.
        assertEquals("profile@mail.example", user.getEmailAddress());
        user.setEmail("account@mail.example");
        assertEquals("account@mail.example", user.getEmailAddress());

        // Image url priority, lowest to highest: none, then the Facebook picture built from fbId,
        // then a stored profileImageURL, then an uploaded profile image.
        assertNull(user.getProfileImageUrl());
        user.setFbId("42");
        assertEquals("https://graph.facebook.com/42/picture?type=normal", user.getProfileImageUrl());
        user.put("profileImageURL", "http://img.example/a.png");
        assertEquals("http://img.example/a.png", user.getProfileImageUrl());
        // The file is saved first so getUrl returns its stored url.
        ParseFile photo = new ParseFile("avatar.png", new byte[] {1, 2, 3});
        photo.save();
        user.setProfileImage(photo);
        assertEquals(photo.getUrl(), user.getProfileImageUrl());

        // Only userType 1 makes a regular user; a missing type or 0 does not.
        assertFalse(user.isRegularUser());
        user.put("userType", 0);
        assertFalse(user.isRegularUser());
        user.put("userType", 1);
        assertTrue(user.isRegularUser());
    }
}
