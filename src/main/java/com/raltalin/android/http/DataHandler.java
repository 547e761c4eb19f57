package com.raltalin.android.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import java.util.ArrayList;

/**
 * Java Object로 변환해주는 Json Parser. 수신된 json문자열을 구조에 맞는 Java Object로 변환한다.
 *
 * @param <T> 변환될 Java Object의 타입
 */
abstract public class DataHandler<T> {
	/**
	 * One Gson instance is shared by every handler.
	 */
	public static Gson GSON = new GsonBuilder().create();

	private Class<T> clazz;

	/**
	 * 생성자. 값을 돌려받기 위한 Java Class 정의.
	 *
	 * @param clazz : DataHandler로 돌려받을 값의 Java Class.
	 */
	public DataHandler(Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * JSON 문자열을 등록된 JavaClass로 변환하여 onSuccess 콜백 메소드에 반환한다. 변환에 실패하면 빈 객체로 onFailure를 호출한다.
	 *
	 * @param t : 수신된 JSON 문자열
	 */
	public void onReady(String t) {
		// Any exception lands in the catch, including one thrown inside onSuccess itself.
		// onFailure then gets a T parsed from "{}", which has default field values, rather than
		// null.
		try {
			// Gson returns null for null or empty input, so onSuccess can receive null.
			this.onSuccess(GSON.fromJson(t, this.clazz));
		} catch (Exception e) {
			e.printStackTrace();
			this.onFailure(GSON.fromJson("{}", this.clazz));
		}
	}

	/**
	 * JSON Array 문자열을 리스트로 변환하여 {@link #onSuccessArray} 콜백 메소드에 반환한다.
	 *
	 * @param t 수신된 JSON Array 문자열
	 */
	public void onReadyArray(String t) {
		Type listType = TypeToken.getParameterized(ArrayList.class, this.clazz).getType();
		ArrayList<T> ret = GSON.fromJson(t, listType);
		this.onSuccessArray(ret);
	}

	/**
	 * 오류가 발생한 경우 호출되는 메소드. 오류 문자열을 변환하여 {@link #onFailure} 호출.
	 *
	 * @param t 오류 응답 JSON 문자열
	 */
	public void onFailureWithError(String t) {
		// A malformed error body falls back to the same "{}" object as onReady.
		T result = null;
		try {
			result = GSON.fromJson(t, this.clazz);
		} catch (Exception e) {
			e.printStackTrace();
			result = GSON.fromJson("{}", this.clazz);
		}
		this.onFailure(result);
	}

	/**
	 * 진행율을 전달하기 위한 메소드. {@link #onProgress} 호출.
	 *
	 * @param percentage 진행율
	 */
	public void onHandlerProgress(double percentage) {
		this.onProgress(percentage);
	}

	/**
	 * JSON 문자열로 변환된 정상적인 객체가 수신된 경우에 호출되는 메소드.
	 *
	 * @param obj 수신된 JSON 문자열로 생성된 T 타입의 객체
	 */
	abstract public void onSuccess(T obj);

	/**
	 * JSON 배열로 변환된 객체 리스트가 수신된 경우에 호출되는 메소드. 기본값은 구현하지 않음.
	 *
	 * @param list 수신된 JSON 문자열로 배열형태 생성된 객체 리스트
	 */
	public void onSuccessArray(ArrayList<T> list) {
	}

	/**
	 * 변환에 실패했거나 오류 응답을 수신한 경우에 호출되는 메소드.
	 *
	 * @param obj 오류 응답으로 생성된 T 타입의 객체
	 */
	abstract public void onFailure(T obj);

	/**
	 * {@link #onHandlerProgress}에 의해 호출되는 진행율 콜백 메소드. 기본값은 구현하지 않음.
	 *
	 * @param percentage 진행율
	 */
	public void onProgress(double percentage) {
	}
}
