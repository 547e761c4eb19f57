/*
 * Checks the member API client's shared rules. An expired access token is refreshed and the call
 * repeated without the member noticing, a refused refresh ends at the login screen, and a call
 * still forbidden after a refresh fails once to its caller. Error bodies reach a DataHandler
 * reduced to one message. One test swaps the client's driver for a stub and must put the default
 * one back.
 */
package my.aj.mykaddiscover.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.raltalin.android.http.AppHttpCallback;
import com.raltalin.android.http.AppHttpClient;
import com.raltalin.android.http.AppHttpDefaultDriver;
import com.raltalin.android.http.AppHttpDriver;
import com.raltalin.android.http.AppHttpRequest;
import com.raltalin.android.http.AppHttpResponse;
import com.raltalin.android.http.DataHandler;

import my.aj.mykaddiscover.android.JobTest;
import my.aj.mykaddiscover.android.model.RedeemDTO;
import my.aj.mykaddiscover.android.utils.AppCache;
import my.aj.mykaddiscover.android.utils.Util;
import my.aj.mykaddiscover.backend.BackendServer;

import org.junit.Test;

import java.util.HashMap;

/** The rules of the member API client that every job rests on: the session's token refresh and the error answers. */
public class AppApiRulesTest extends JobTest {

	@Test
	public void expiredAccessTokenIsRefreshedAndTheCallGoesThrough() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		String before = AppCache.getString("ACCESS_TOKEN_PREF");
		// Expiring the access token alone leaves the refresh possible, so the profile loads with
		// no dialog and a new token is cached.
		BackendServer.expireAccessTokens();
		phone.act("tap tabProfile");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("Aisyah Rahman") && !screen.contains("-- dialog --"));
		assertNotEquals(before, AppCache.getString("ACCESS_TOKEN_PREF"));
	}

	@Test
	public void refusedRefreshEndsTheSessionOnTheLoginScreen() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		// Revoking the tokens makes the refresh itself fail, so the profile call reports its error
		// and dismissing it lands on the login screen.
		BackendServer.revokeTokens();
		phone.act("tap tabProfile");
		String screen = phone.screen();
		assertTrue(screen, screen.contains("[message] Your profile could not be retrieved."));
		phone.act("dialog positive");
		assertEquals("LoginActivity", phone.top().getClass().getSimpleName());
	}

	@Test
	public void aCallStillForbiddenAfterTheRefreshReachesTheCaller() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		final int[] failures = new int[1];
		// the token refresh goes through, but the endpoint keeps answering 403
		AppHttpClient.get().setDriver(new AppHttpDriver() {
			@Override
			public void fetch(AppHttpRequest request, AppHttpCallback callback) {
				// Any URL ending in the token path gets a fresh token; every other request is
				// answered 403.
				if (request.getUrl().endsWith("/o/token/"))
					callback.onSuccess(new AppHttpResponse(request, 200, "{\"access_token\": \"renewed\"}"));
				else
					callback.onFailure(new AppHttpResponse(request, 403, "{\"detail\": \"Forbidden.\"}"));
			}
		});
		try {
			new AppHttpRequest(Util.domainURL() + "/api/members/me/", new HashMap<String, Object>(), 1).execute(new AppHttpCallback() {
				@Override
				public void onSuccess(AppHttpResponse response) {
				}

				@Override
				public void onFailure(AppHttpResponse response) {
					failures[0]++;
				}
			});
		} finally {
			// Restoring the default driver in finally keeps the stub from leaking into later tests
			// even if the call throws.
			AppHttpClient.get().setDriver(new AppHttpDefaultDriver());
		}
		// One failure counted means the caller hears of the 403 once, however the refresh and
		// retry ran.
		assertEquals(1, failures[0]);
	}

	@Test
	public void errorAnswersReachTheHandlerReducedToOneMessage() throws Exception {
		login("aisyah@example.com", "Aisyah123");
		final RedeemDTO[] failed = new RedeemDTO[2];
		// a field's list of errors becomes "first error(field)"; any other error body is passed whole
		AppApi.redeemProduct(1, "{\"quantity\": 0, \"address\": \"12 Jalan Ampang\"}", handler(failed, 0));
		AppApi.redeemProduct(1, "{\"quantity\": 9, \"address\": \"12 Jalan Ampang\"}", handler(failed, 1));
		// The calls answer later, so the phone is settled before the handlers' results are read.
		phone.settle();
		assertEquals("Ensure this value is greater than or equal to 1.(quantity)", failed[0].error_messages);
		assertEquals("Insufficient reward points.", failed[1].detail);
	}

	/**
	 * Builds a handler that records a failure's body into slot i, so each call's result can be
	 * checked separately; successes are ignored.
	 */
	private static DataHandler<RedeemDTO> handler(final RedeemDTO[] failed, final int i) {
		return new DataHandler<RedeemDTO>(RedeemDTO.class) {
			@Override
			public void onSuccess(RedeemDTO obj) {
			}

			@Override
			public void onFailure(RedeemDTO obj) {
				failed[i] = obj;
			}
		};
	}
}
