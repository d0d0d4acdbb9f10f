/*
 * A Robolectric test logs in against the stub backend and checks signatures in both directions.
 * First, the login's own answer is altered by whitespace, and verifyResponse must throw
 * SignatureException. Then a backend configuration with a different signing key is installed, and
 * the stub must refuse the next login with status 403. tearDown stops the backend between tests.
 */
package de.rendavia.mticket.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.exception.HttpStatusException;
import de.rendavia.mticket.exception.SignatureException;
import de.rendavia.mticket.model.login.LoginCredentials;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.testing.TestBackend;
import de.rendavia.stub.backend.StubBackendConfig;
import de.rendavia.stub.backend.StubBackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestSignatureTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /** X-Api-Signature covers the request under the shared key, and the answer's covers its body. */
    @Test
    public void changedAnswerAndForeignKeyAreRefused() throws Exception {
        StubBackendServer stub = TestBackend.start(context);
        LoginCredentials credentials = new LoginCredentials("anna", "anna-secret");
        LoginRequest login = LoginRequest.create(context, credentials);
        login.execute();

        BaseHttpResponse answer = login.getResponse();
        // A space before each closing brace leaves the JSON meaning unchanged but alters the body
        // bytes, so only a check over the body can catch it. Status and headers, including the
        // answer's signature, are the original ones.
        BaseHttpResponse changed = new BaseHttpResponse(answer.getStatus(), answer.getHeaders(), answer.getBody().replace("}", " }"));
        assertThrows(SignatureException.class, () -> login.verifyResponse(changed));

        // This is the stub's own backend description, pointed at the running stub. Only
        // signing_key is changed, so the key is the one thing that differs between the two logins.
        JsonObject foreign = StubBackendConfig.backendJson(stub.getBaseUrl());
        foreign.addProperty("signing_key", "another-key");
        TestBackend.install(context, new Gson().fromJson(foreign, Backend.class));
        HttpStatusException refused = assertThrows(HttpStatusException.class,
                () -> LoginRequest.create(context, credentials).execute());
        // The refusal comes back as HttpStatusException carrying the server's status code, so 403
        // is the stub's answer to the signature made with the changed key.
        assertEquals(403, refused.getStatus().getStatusCode());
    }
}
