/*
 * Checks the Gson that GsonExtensionUtil.createExtendedGsonBuilder returns: which message fields
 * are written on requests and read from responses, and how nested models are resolved to a class.
 * The first test uses a bare BaseMessageDAO. The second first calls registerTestModels, which
 * hands a model map and a message class to a new ServiceAPI. It then expects both the message and
 * its model to be read back as those registered classes.
 */
package my.com.elnefen.SSMobileUtilEngine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

import my.com.elnefen.SSMobileHttpEngine.HttpAPI;
import my.com.elnefen.SSMobileHttpEngine.integration.HttpHandler;
import my.com.elnefen.SSMobileHttpEngine.integration.HttpHandlerType;
import my.com.elnefen.SSMobileServiceEngine.ServiceAPI;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseMessageDAO;
import my.com.elnefen.SSMobileServiceEngine.dao.BaseModelDAO;
import my.com.elnefen.SSMobileUtilEngine.common.DeviceUtil;
import my.com.elnefen.SSMobileUtilEngine.exception.SSError;
import my.com.elnefen.SSMobileUtilEngine.logging.DiscardLogger;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionDeserializer;
import my.com.elnefen.SSMobileUtilEngine.parser.annotations.GsonExclusionSerializer;

import org.junit.Test;

public class GsonExtensionUtilTest {

	/**
	 * Registered as the message class; walletId exists only here, so reading it back proves the
	 * response was built as this subclass.
	 */
	public static class TestMessageDAO extends BaseMessageDAO {
		private String walletId;
	}

	public static class TestModelDAO extends BaseModelDAO {
		/**
		 * The test expects status to be left out when writing and filled in when reading.
		 */
		@GsonExclusionDeserializer
		private String status;
		/**
		 * The test expects beginProcess to be written but ignored when reading, so it stays false.
		 */
		@GsonExclusionSerializer
		private boolean beginProcess;
		private String amount;

		/**
		 * The name passed up is the key the registry maps to this class, and it comes out as
		 * modelType in the JSON.
		 */
		public TestModelDAO() {
			super("TestModel");
		}
	}

	/**
	 * The ServiceAPI is built only for what its constructor records and is not stored; the
	 * HttpHandler and DeviceUtil are what that constructor takes.
	 */
	private static void registerTestModels() {
		HashMap<String, Class<? extends BaseModelDAO>> models = new HashMap<String, Class<? extends BaseModelDAO>>();
		models.put("TestModel", TestModelDAO.class);
		HttpHandler httpHandler = HttpHandler.init(new HttpAPI(new DiscardLogger(), new DiscardLogger(),
				HttpHandlerType.HttpHandlerTypeOKHttp, false, false, null));
		// Returning null from the reachability check means no SSError is reported.
		new ServiceAPI(new DiscardLogger(), new DiscardLogger(), httpHandler, new DeviceUtil() {
			@Override
			public SSError checkDeviceNetworkReachability() {
				return null;
			}
		}, false, false, models, TestMessageDAO.class, new HashMap<String, String>());
	}

	/** A request carries the request-side fields and never the token; a response fills the token and ignores request-side fields. */
	@Test
	public void messageFieldsFollowTheirSide() {
		Gson gson = GsonExtensionUtil.createExtendedGsonBuilder();
		BaseMessageDAO request = new BaseMessageDAO();
		request.setPlatform("sdk_android");
		request.setNonce("n1");
		request.setToken("shared-secret");
		// Parsing the output back into a JsonObject lets the test check which keys were written.
		JsonObject json = JsonParser.parseString(gson.toJson(request)).getAsJsonObject();
		assertEquals("sdk_android", json.get("platform").getAsString());
		assertEquals("n1", json.get("nonce").getAsString());
		assertFalse(json.has("token"));

		// The JSON sets platform, yet the test expects it to stay null after reading.
		BaseMessageDAO response = gson.fromJson("{\"platform\":\"server\",\"token\":\"t2\",\"nonce\":\"n2\"}", BaseMessageDAO.class);
		assertNull(response.getPlatform());
		assertEquals("t2", response.getToken());
		assertEquals("n2", response.getNonce());
	}

	/** The message is read as the registered child and each model as the class its modelType names, with the exclusion rules applied inside. */
	@Test
	public void modelsAreReadAsTheirRegisteredClass() {
		registerTestModels();
		Gson gson = GsonExtensionUtil.createExtendedGsonBuilder();

		TestModelDAO model = new TestModelDAO();
		model.status = "00";
		model.beginProcess = true;
		model.amount = "1050";
		BaseMessageDAO request = new TestMessageDAO();
		request.setRequestModel(model);
		// Serialized with BaseMessageDAO as the declared type, yet the nested model still carries
		// its subclass fields.
		JsonObject requestModel = JsonParser.parseString(gson.toJson(request, BaseMessageDAO.class))
				.getAsJsonObject().getAsJsonObject("requestModel");
		assertEquals("TestModel", requestModel.get("modelType").getAsString());
		assertTrue(requestModel.get("beginProcess").getAsBoolean());
		assertFalse(requestModel.has("status"));

		BaseMessageDAO response = gson.fromJson("{\"walletId\":\"w1\",\"responseModel\":{\"modelType\":\"TestModel\","
				+ "\"status\":\"00\",\"beginProcess\":true,\"amount\":\"2000\"}}", BaseMessageDAO.class);
		assertTrue(response instanceof TestMessageDAO);
		assertEquals("w1", ((TestMessageDAO) response).walletId);
		TestModelDAO responseModel = (TestModelDAO) response.getResponseModel();
		assertEquals("00", responseModel.status);
		assertEquals("2000", responseModel.amount);
		// beginProcess is true in the JSON but expected false, the field default, after reading.
		assertFalse(responseModel.beginProcess);
	}
}
