package com.raltalin.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import my.aj.mykaddiscover.android.model.MemberProfileDTO;

import org.junit.Test;

public class DataHandlerTest {

	/** A body that is not JSON of the expected shape reaches onFailure as an empty object, never onSuccess. */
	@Test
	public void malformedBodyFallsBackToEmptyObjectOnFailure() {
		final MemberProfileDTO[] seen = new MemberProfileDTO[2];
		DataHandler<MemberProfileDTO> handler = new DataHandler<MemberProfileDTO>(MemberProfileDTO.class) {
			@Override
			public void onSuccess(MemberProfileDTO obj) {
				seen[0] = obj;
			}

			@Override
			public void onFailure(MemberProfileDTO obj) {
				seen[1] = obj;
			}
		};
		handler.onReady("[1,2");
		assertEquals(null, seen[0]);
		assertNotNull(seen[1]);
		seen[1] = null;
		handler.onFailureWithError("<html>Bad gateway</html>");
		assertNotNull(seen[1]);
	}
}
