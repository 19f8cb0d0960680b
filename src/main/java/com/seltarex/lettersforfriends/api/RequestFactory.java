/*
 * Builds every typed Request the app sends to its game server, each by pairing a result class and
 * an endpoint path with a parameter set. Every parameter set starts from createArgs, which adds
 * locale, platform, client version and game language, and getDefaultParameterCreator supplies the
 * session id for the base factory to use. Several factory methods attach a listener made by
 * wrapUserUpdateListener, so a successful response hands the own user to the caller's
 * UserUpdateListener. setClientVersion and setGameLanguage must be called before requests are
 * built for their values to be sent.
 */
package com.seltarex.lettersforfriends.api;

import android.content.Context;

import com.facebook.Session;
import com.seltarex.lettersforfriends.api.domain.account.FbConnectResult;
import com.seltarex.lettersforfriends.api.domain.account.GetFreeCoinsResult;
import com.seltarex.lettersforfriends.api.domain.account.GetShopItemsResult;
import com.seltarex.lettersforfriends.api.domain.account.PurchaseResult;
import com.seltarex.lettersforfriends.api.domain.account.SaveSettingsRequestParams;
import com.seltarex.lettersforfriends.api.domain.account.SaveSettingsResult;
import com.seltarex.lettersforfriends.api.domain.auth.EmailLoginResult;
import com.seltarex.lettersforfriends.api.domain.auth.FbLoginResult;
import com.seltarex.lettersforfriends.api.domain.auth.LogoutResult;
import com.seltarex.lettersforfriends.api.domain.auth.RegisterResult;
import com.seltarex.lettersforfriends.api.domain.auth.ResetPasswordResult;
import com.seltarex.lettersforfriends.api.domain.chat.AddChatMessageResult;
import com.seltarex.lettersforfriends.api.domain.chat.GetChatMessagesResult;
import com.seltarex.lettersforfriends.api.domain.chat.PollChatMessagesResult;
import com.seltarex.lettersforfriends.api.domain.friend.FriendListResult;
import com.seltarex.lettersforfriends.api.domain.friend.FriendRankListResult;
import com.seltarex.lettersforfriends.api.domain.game.AbortGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CloseGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CreateEmailGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CreateFacebookGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CreateRandomGameResult;
import com.seltarex.lettersforfriends.api.domain.game.CreateRematchGameResult;
import com.seltarex.lettersforfriends.api.domain.game.DeleteClosedGamesResult;
import com.seltarex.lettersforfriends.api.domain.game.GameListParams;
import com.seltarex.lettersforfriends.api.domain.game.GameListResult;
import com.seltarex.lettersforfriends.api.domain.game.GetLastPartnersResult;
import com.seltarex.lettersforfriends.api.domain.game.GetRandomBoardResult;
import com.seltarex.lettersforfriends.api.domain.game.InsureGameResult;
import com.seltarex.lettersforfriends.api.domain.game.SaveRoundParams;
import com.seltarex.lettersforfriends.api.domain.game.SaveRoundResult;
import com.seltarex.lettersforfriends.api.domain.game.StartRoundResult;
import com.seltarex.lettersforfriends.auth.AuthManager;
import com.seltarex.lettersforfriends.model.BoardPath;
import com.seltarex.remote.Request;
import com.seltarex.remote.RequestListener;
import com.seltarex.remote.exception.RemoteException;
import com.seltarex.remote.parameters.ApiParameters;
import com.seltarex.remote.parameters.Parameters;
import com.seltarex.util.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * A factory which creates the known requests of the application.
 */
public class RequestFactory extends com.seltarex.remote.RequestFactory {
	/**
	 * Source of the session id, read anew each time the default parameter list is created.
	 */
	private AuthManager auth;
	/**
	 * Sent as the version argument and stays null until setClientVersion is called.
	 */
	private String clientVersion;
	/**
	 * Sent as the gameLanguage argument and stays null until setGameLanguage is called.
	 */
	private String gameLanguage;

	/**
	 * Keeps the AuthManager itself rather than a session id, so the id is looked up when
	 * parameters are created, not fixed at construction.
	 */
	public RequestFactory(Context context, AuthManager auth, String httpHost) {
		super(context, httpHost);
		this.auth = auth;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setGameLanguage(String gameLanguage) {
		this.gameLanguage = gameLanguage;
	}

	/**
	 * Each list the creator returns holds a single sid pair fetched from the AuthManager at that
	 * moment, so a login or logout that changes the session id shows up in lists created
	 * afterwards.
	 */
	@Override
	protected Parameters.DefaultParameterCreator getDefaultParameterCreator() {
		return new Parameters.DefaultParameterCreator() {

			@Override
			public List<BasicNameValuePair> createDefaultParameters() {
				List<BasicNameValuePair> result = new ArrayList<>(2);
				result.add(new BasicNameValuePair("sid", auth.getSessionId()));
				return result;
			};
		};
	}

	/**
	 * Builds a fresh ApiParameters on every call, so endpoint-specific additions never carry over
	 * between requests. The four values are read now: a game language set after this call only
	 * affects argument sets built later.
	 */
	private ApiParameters createArgs() {
		return new ApiParameters().add("language", Language.getDefaultLanguage())
			.add("os", "android").add("version", clientVersion).add("gameLanguage", gameLanguage);
	}

	/**
	 * Adapts a UserUpdateListener to the request listener contract by passing result.getUser() to
	 * the listener on success. Both exception callbacks are empty, so failures must be handled by
	 * other listeners on the same request. The bound ResultT extends UserResult is what lets
	 * getUser be called without a cast.
	 */
	private <ResultT extends UserResult> RequestResultListener<ResultT> wrapUserUpdateListener(
			final UserUpdateListener listener) {
		return new RequestResultListener<ResultT>() {
			@Override
			public void onSuccess(ResultT result) {
				listener.onUpdate(result.getUser());
			}

			public void onException(Request<ResultT> request, Exception e) {
			}

			public void onRemoteException(RemoteException e) {
			}
		};
	}

	// Auth
	public Request<EmailLoginResult> createEmailLoginRequest(UserUpdateListener listener,
			String email, String password) {
		// The login, password reset, registration and Facebook login requests pass an extra false
		// flag. Logout and the account, game and chat requests use the three-argument form.
		Request<EmailLoginResult> request = createRequest(EmailLoginResult.class, "/auth/login",
			createArgs().add("email", email).add("password", password), false);
		RequestListener<EmailLoginResult> wrappedListener = wrapUserUpdateListener(listener);
		// Attached before the request is returned, so the user update runs alongside any listener
		// the caller adds later.
		request.addRequestListener(wrappedListener);
		return request;
	}

	public Request<LogoutResult> createLogoutRequest(UserUpdateListener listener) {
		Request<LogoutResult> request = createRequest(LogoutResult.class, "/auth/logout",
			createArgs());
		RequestListener<LogoutResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}

	public Request<ResetPasswordResult> createResetPasswordRequest(String email) {
		return createRequest(ResetPasswordResult.class, "/auth/resetpassword",
			createArgs().add("email", email), false);
	}

	public Request<RegisterResult> createRegisterRequest(UserUpdateListener listener, String email) {
		Request<RegisterResult> request = createRequest(RegisterResult.class, "/auth/register",
			createArgs().add("email", email), false);
		RequestListener<RegisterResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}

	public Request<FbLoginResult> createFbLoginRequest(UserUpdateListener listener,
			String accessToken) {
		Request<FbLoginResult> request = createRequest(FbLoginResult.class, "/auth/fblogin",
			createArgs().add("accessToken", accessToken), false);
		RequestListener<FbLoginResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}

	// Account
	public Request<FbConnectResult> createFbConnectRequest(UserUpdateListener listener,
			String accessToken) {
		Request<FbConnectResult> request = createRequest(FbConnectResult.class,
			"/account/fbconnect", createArgs().add("accessToken", accessToken));
		RequestListener<FbConnectResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}

	public Request<SaveSettingsResult> createSaveSettingsRequest(UserUpdateListener listener,
			SaveSettingsRequestParams params) {
        // Only fields the params object reports as set are sent. A name-only change, for example,
        // adds just name and leaves password and both Facebook flags out.
        ApiParameters args = createArgs();
        if (params.hasName()) {
            args.add("name", params.getName());
        }
        if (params.hasPassword()) {
            args.add("password", params.getPassword());
        }
        if (params.hasFbHideImage()) {
            // Flags go over the wire as text through String.valueOf, so true becomes "true".
            args.add("fbHideImage", String.valueOf(params.getFbHideImage()));
        }
        if (params.hasFbPublishActions()) {
            args.add("fbPublishActions", String.valueOf(params.getFbPublishActions()));
        }

		Request<SaveSettingsResult> request = createRequest(SaveSettingsResult.class,
            "/account/savesettings", args);
		RequestResultListener<SaveSettingsResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}
	
	public Request<PurchaseResult> createPurchaseRequest(String signedData, String signature) {
		ApiParameters args = createArgs();
		// Keys with index 0 send one purchase as the first element of the data and signature
		// arrays; the signed data and its signature must share the same index.
		args.add("data[0]", signedData);
		args.add("signature[0]", signature);
		return createRequest(PurchaseResult.class, "/account/purchase", args);
	}

	public Request<GetShopItemsResult> createGetShopItemsRequest() {
		return createRequest(GetShopItemsResult.class, "/account/shopitems", createArgs());
	}

	public Request<GetFreeCoinsResult> createGetFreeCoinsRequest(UserUpdateListener listener) {
		Request<GetFreeCoinsResult> request = createRequest(GetFreeCoinsResult.class,
            "/account/freecoins", createArgs());
		RequestResultListener<GetFreeCoinsResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}

	// Friends
	public Request<FriendListResult> createFriendListRequest() {
		return createRequest(FriendListResult.class, "/friend/list", createArgs());
	}

	public Request<FriendRankListResult> createFriendRankListRequest() {
		return createRequest(FriendRankListResult.class, "/friend/ranklist", createArgs());
	}

	// Game
	public Request<GetRandomBoardResult> createGetRandomBoardRequest() {
		return createRequest(GetRandomBoardResult.class, "/game/getrandomboard", createArgs());
	}

	public Request<GameListResult> createGameListRequest(UserUpdateListener listener,
			GameListParams params) {
		ApiParameters args = createArgs();

		// Adds the Facebook access token only while an active Facebook session exists and is open.
		// With no session, or a closed one, the list request goes without it.
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			args.add("accessToken", session.getAccessToken());
		}

		Map<Long, String> knownVersions = params.getKnownVersions();
		// Each entry becomes a key with the game id in brackets: game 42 with version "7" gives
		// knownVersions[42]=7. An empty map adds nothing.
		for( Long gameId : knownVersions.keySet() ) {
			args.add("knownVersions[" + gameId + "]", knownVersions.get(gameId));
		}
		
		// An empty push token is left out. Writing the check as "".equals(...) keeps it from
		// throwing when the token is null.
		if (!"".equals(params.getPushToken())) {
			args.add("pushToken", params.getPushToken());
		}

		Request<GameListResult> request = createRequest(GameListResult.class, "/game/list", args);
		RequestListener<GameListResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}

	public Request<CreateEmailGameResult> createEmailGameRequest(String email) {
		return createRequest(CreateEmailGameResult.class, "/game/createemailgame",
			createArgs().add("email", email));
	}

	public Request<CreateFacebookGameResult> createFacebookGameRequest(String fbUid) {
		return createRequest(CreateFacebookGameResult.class, "/game/createfbuidgame",
			createArgs().add("fbUid", fbUid));
	}

	public Request<CreateRematchGameResult> createRematchGameRequest(int userId) {
		return createRequest(CreateRematchGameResult.class, "/game/createrematchgame",
			createArgs().add("userId", userId));
	}

	public Request<CreateRandomGameResult> createRandomGameRequest() {
		return createRequest(CreateRandomGameResult.class, "/game/createrandomgame", createArgs());
	}

	public Request<GetLastPartnersResult> createGetLastPartnersRequest() {
		return createRequest(GetLastPartnersResult.class, "/game/getlastpartners", createArgs());
	}

	public Request<StartRoundResult> createStartRoundRequest(long gameId, int roundIndex) {
		return createRequest(StartRoundResult.class, "/game/startround",
			createArgs().add("gameId", gameId).add("roundIndex", roundIndex));
	}

	public Request<SaveRoundResult> createSaveRoundRequest(UserUpdateListener listener,
			SaveRoundParams params) {
		ApiParameters args = createArgs().add("gameId", params.getGameId()).add("roundIndex",
			params.getRoundIndex());

		// The same solutionPaths[] key is added once per path, in iteration order, which forms a
		// repeated array-style key. An empty path list adds no key at all.
		for (BoardPath path : params.getSolutionPaths()) {
			args.add("solutionPaths[]", path.getString());
		}

		// Inspiration paths follow the same repeated-key scheme under their own name.
		for (BoardPath path : params.getInspirationPaths()) {
			args.add("inspirationPaths[]", path.getString());
		}

		Request<SaveRoundResult> request = createRequest(SaveRoundResult.class,
			"/game/saveround", args);
		RequestListener<SaveRoundResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}

	public Request<CloseGameResult> createCloseGameRequest(UserUpdateListener listener, long gameId) {
		Request<CloseGameResult> request = createRequest(CloseGameResult.class, "/game/closegame",
			createArgs().add("gameId", gameId));
		RequestResultListener<CloseGameResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}

	public Request<AbortGameResult> createAbortGameRequest(UserUpdateListener listener, long gameId) {
		Request<AbortGameResult> request = createRequest(AbortGameResult.class, "/game/abortgame",
			createArgs().add("gameId", gameId));
		RequestListener<AbortGameResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}

	public Request<InsureGameResult> createInsureGameRequest(UserUpdateListener listener, long gameId) {
		Request<InsureGameResult> request = createRequest(InsureGameResult.class, "/game/insuregame",
			createArgs().add("gameId", gameId));
		RequestListener<InsureGameResult> wrappedListener = wrapUserUpdateListener(listener);
		request.addRequestListener(wrappedListener);
		return request;
	}

	public Request<DeleteClosedGamesResult> createDeleteClosedGamesRequest() {
		return createRequest(DeleteClosedGamesResult.class, "/game/deleteclosedgames", createArgs());
	}

	// Chat
	public Request<AddChatMessageResult> createAddChatMessageRequest(int partnerId, String message) {
		return createRequest(AddChatMessageResult.class, "/chat/addmessage",
			createArgs().add("partnerId", partnerId).add("text", message));
	}

	public Request<GetChatMessagesResult> createGetChatMessagesRequest(int partnerId) {
		return createRequest(GetChatMessagesResult.class, "/chat/getmessages",
			createArgs().add("partnerId", partnerId));
	}

	public Request<PollChatMessagesResult> createPollChatMessagesRequest(int partnerId,
			long highestSeenId) {
		ApiParameters args = createArgs().add("partnerId", partnerId);
		// A value of 0 leaves the argument out. Any other value, for example 57, is sent as
		// highestSeenId=57.
		if( highestSeenId != 0 ) {
			args.add("highestSeenId", highestSeenId);
		}
		return createRequest(PollChatMessagesResult.class, "/chat/poll", args);
	}
}
