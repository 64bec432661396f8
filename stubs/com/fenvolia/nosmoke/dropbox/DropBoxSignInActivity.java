package com.fenvolia.nosmoke.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

/**
 * Stand-in for Dropbox's sign-in page, which can't be reached here; the manifest enables it by the
 * dropbox_stand_in setting. The SDK's AuthActivity opens https://www.dropbox.com/1/connect with the
 * app key (k) and a state nonce; this activity answers that link as the page does once the user
 * allows the app: it issues a token through DropBoxStandIn and sends the user back to
 * db-(app key)://1/connect with the token, a user id and the state, which AuthActivity reads.
 */
public class DropBoxSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri request = getIntent().getData();
        try {
            Uri answer = new Uri.Builder()
                    .scheme("db-" + request.getQueryParameter("k"))
                    .authority("1")
                    .path("connect")
                    .appendQueryParameter("oauth_token", "oauth2:")
                    .appendQueryParameter("oauth_token_secret", DropBoxStandIn.issueToken(this))
                    .appendQueryParameter("uid", "1")
                    .appendQueryParameter("state", request.getQueryParameter("state"))
                    .build();
            startActivity(new Intent(Intent.ACTION_VIEW, answer));
        } catch (IOException e) {
            // No token could be kept: the sign-in is left unanswered, as a closed page leaves it.
        }
        finish();
    }
}
