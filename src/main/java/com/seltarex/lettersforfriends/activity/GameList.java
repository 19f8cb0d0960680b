/*
 * Shows the player's games in one scrolling list, built from a merged adapter with these parts in
 * order: a new-game button, open games, a CPS bar, waiting games, closed games and a settings
 * button. onCreate builds the list and fills it from the cached game repository. Each onResume
 * then reloads from the server, registers the push receiver and starts a 30 second poll timer, and
 * onPause stops the receiver and the timer. Every successful load goes through
 * GameListRequestSuccessListener. It stores the rules, merges the result into the repository,
 * refreshes all three sections, the header, the ads and the CPS views, and for foreground loads
 * only it may open the tutorial or run an inventory update.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarex.adapter.SectionedMergeAdapter;
import com.seltarex.billingv3.UpdateInventoryComponent;
import com.seltarex.cps.CpsAppOfTheDay;
import com.seltarex.cps.CpsBarView;
import com.seltarex.cps.CpsController;
import com.seltarex.cps.CpsUserInfo;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.ads.AbstractAdActivity;
import com.seltarex.lettersforfriends.api.RequestErrorHandler;
import com.seltarex.lettersforfriends.api.RequestResultCodes;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.game.DeleteClosedGamesResult;
import com.seltarex.lettersforfriends.api.domain.game.GameListParams;
import com.seltarex.lettersforfriends.api.domain.game.GameListResult;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.api.entity.Rules;
import com.seltarex.lettersforfriends.application.GcmController;
import com.seltarex.lettersforfriends.gcm.PushReceiver;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.model.GameListRepository;
import com.seltarex.lettersforfriends.purchase.BillingContext;
import com.seltarex.lettersforfriends.purchase.Product;
import com.seltarex.lettersforfriends.view.adapter.AbstractGameListAdapter;
import com.seltarex.lettersforfriends.view.adapter.ClosedGameListAdapter;
import com.seltarex.lettersforfriends.view.adapter.PlayableGameListAdapter;
import com.seltarex.lettersforfriends.widget.ListLabelButtonView;
import com.seltarex.lettersforfriends.widget.RankView;
import com.seltarex.lettersforfriends.widget.SmallStarsBarView;
import com.seltarex.lettersforfriends.widget.UserRemoteImageView;
import com.seltarex.logging.GLog;
import com.seltarex.remote.Request;
import com.seltarex.remote.exception.RemoteException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the header views and the inflated buttons, taps on list rows, and the chat
 * icon inside game rows of all three game adapters.
 */
public class GameList extends AbstractAdActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbstractGameListAdapter.OnChatClickListener {
    /**
     * 30 * 1000 = 30000 ms is used both as the first delay and as the period, so the first poll
     * comes 30 s after onResume.
     */
    private static final long POLLING_INTERVALL_MS = 30 * 1000;
    private static final String TAG = "GameList";

    private PlayableGameListAdapter playableGamesAdapter;
    private ClosedGameListAdapter closedGamesAdapter;
    /**
     * Waiting games use the same adapter type as open games; only closed games have their own
     * adapter class.
     */
    private PlayableGameListAdapter waitingGamesAdapter;
    private LayoutInflater inflater;
    private SmallStarsBarView starsBarView;
    private RankView rankView;
    private TextView tvName;
    private Button btnNewGame;
    private Button btnSettings;
    private GameListRepository gameRepository;
    private ListView listView;
    private SectionedMergeAdapter mergeAdapter;
    private PushReceiver pushReceiver;
    private UserRemoteImageView rivImage;
    private ListLabelButtonView playableGamesLabel;
    private Animation loadingAnim;
    private CpsAppOfTheDay appOfTheDay;
    private GcmController gcmController;
    private CpsBarView cpsBarView;

    private UpdateInventoryComponent<Product> updateInventoryComponent;
    private BillingContext billingContext;

    /**
     * Non-null only between onResume and onPause, because onPause cancels and nulls it.
     */
    private Timer pollTimer;
    private Handler pollHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamelist);
        findViews();
        wireEvents();
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        gameRepository = getApplicationContext().getGameRepository();
        inflater = LayoutInflater.from(this);

        // The order of the following add calls fixes the order of the sections in the list.
        mergeAdapter = new SectionedMergeAdapter();
        addNewGameButton();
        addPlayableGames();
        addCpsBar();
        addWaitingGames();
        addClosedGames();
        addSettingsButton();

        // Must come after the adapters are created above, because it calls setData on all three.
        initializeEmptyLayout();

        listView.setAdapter(mergeAdapter);
        listView.setOnItemClickListener(this);
        configureGcmReceiver();

        // gcmController is created here, and loadGames reads its registration id; this works
        // because the first loadGames happens in onResume, after onCreate.
        billingContext = createBillingContext();
        updateInventoryComponent = new UpdateInventoryComponent<Product>(this, billingContext);
        bindComponentToLifecycle(updateInventoryComponent);
        gcmController = new GcmController(this);
        gcmController.fetchIfRequired();
    }

    /**
     * Fills the sections and header from locally held data so the screen is not blank before the
     * server answers. With no own user it shows placeholders: 2 stars, rank 1, an empty name and
     * no image.
     */
    private void initializeEmptyLayout() {
        playableGamesAdapter.setData(gameRepository.getOpenGames());
        closedGamesAdapter.setData(gameRepository.getClosedGames());
        waitingGamesAdapter.setData(gameRepository.getWaitingGames());

        OwnUser user = getOwnUser();
        if (user != null) {
            starsBarView.setStars(user.getStars());
            rankView.setRank(user.getLevel());
            tvName.setText(user.getName());
            rivImage.loadUserImage(user);
        } else {
            starsBarView.setStars(2);
            rankView.setRank(1);
            tvName.setText("");
            rivImage.loadImageUrl(null);
        }
    }

    private void addClosedGames() {
        ListLabelButtonView viewLabel = new ListLabelButtonView(this);
        viewLabel.setText(R.string.closedGames);
        viewLabel.setIconDrawable(R.drawable.ic_close);
        // The closed-games label icon deletes closed games instead of reloading like the other two
        // labels.
        viewLabel.setOnClickListener(new DeleteClosedGamesClickListener());

        closedGamesAdapter = new ClosedGameListAdapter(this);
        closedGamesAdapter.setChatClickListener(this);
        mergeAdapter.addSection(viewLabel, closedGamesAdapter);
    }

    private void addWaitingGames() {
        ListLabelButtonView viewLabel = new ListLabelButtonView(this);
        viewLabel.setText(R.string.waitingGames);
        viewLabel.setIconDrawable(R.drawable.ic_refresh);
        viewLabel.setOnClickListener(new ReloadClickListener());

        waitingGamesAdapter = new PlayableGameListAdapter(this);
        waitingGamesAdapter.setChatClickListener(this);
        mergeAdapter.addSection(viewLabel, waitingGamesAdapter);
    }

    /** Adds the CPS bar view to the list */
    private void addCpsBar() {
        cpsBarView = new CpsBarView(this);
        mergeAdapter.addView(cpsBarView);
    }

    private void addPlayableGames() {
        playableGamesLabel = new ListLabelButtonView(this);
        playableGamesLabel.setText(R.string.openGames);
        playableGamesLabel.setIconDrawable(R.drawable.ic_refresh);
        // Same as the waiting label: a tap is a foreground reload with a forced loading indicator.
        playableGamesLabel.setOnClickListener(new ReloadClickListener());

        playableGamesAdapter = new PlayableGameListAdapter(this);
        playableGamesAdapter.setChatClickListener(this);
        mergeAdapter.addSection(playableGamesLabel, playableGamesAdapter);
    }

    private void addSettingsButton() {
        View viewSettings = inflater.inflate(R.layout.view_gamelist_button_settings, null);
        btnSettings = (Button)viewSettings.findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(this);
        mergeAdapter.addView(viewSettings);
    }

    private void addNewGameButton() {
        btnNewGame = (Button)inflater.inflate(R.layout.view_gamelist_button_newgame, null);
        btnNewGame.setOnClickListener(this);
        mergeAdapter.addView(btnNewGame);
    }

    private void wireEvents() {
        findViewById(R.id.tvRanking).setOnClickListener(this);
        findViewById(R.id.actionBarCoinsView).setOnClickListener(this);
        findViewById(R.id.tvName).setOnClickListener(this);
        findViewById(R.id.rivImage).setOnClickListener(this);
    }

    /**
     * A push broadcast triggers a background-style reload, so errors are handled the quiet poll
     * way. The receiver only gets broadcasts while registered, between onResume and onPause.
     */
    private void configureGcmReceiver() {
        pushReceiver = new PushReceiver();
        pushReceiver.setOnPushListener(new PushReceiver.OnPushListener() {

            @Override
            public boolean onReceivedPushNotification(String json) {
                loadGames(true, false);
                return true;
            }
        });
    }

    private void findViews() {
        listView = (ListView)findViewById(R.id.listView);
        starsBarView = (SmallStarsBarView)findViewById(R.id.smallStarsBarView);
        rankView = (RankView)findViewById(R.id.rankView);
        tvName = (TextView)findViewById(R.id.tvName);
        rivImage = (UserRemoteImageView)findViewById(R.id.rivImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the current game and board each time the list is shown means onItemClick always
        // creates a fresh game instance before opening a match.
        CurrentGameSingleton.clear();
        BoardManagerSingleton.clear();

        initializeEmptyLayout();
        loadGames(false, false);
        // Paired with unregisterReceiver in onPause; the filter is built from this app's package
        // name.
        registerReceiver(pushReceiver, new PushReceiver.PushFilter(getPackageName()));

        if (pollHandler == null) {
            // Created on the main thread, so runnables posted to it run on the UI thread.
            pollHandler = new Handler();
        }
        // A cancelled java.util.Timer cannot be scheduled again, so onPause discards it and a new
        // Timer is made on each resume.
        if (pollTimer == null) {
            pollTimer = new Timer();
            pollTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    GLog.v(TAG, "poll");
                    // The TimerTask runs on the Timer's own background thread, so the reload is
                    // posted to the main-thread handler before it touches adapters and views.
                    pollHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            loadGames(true, false);
                        }

                    });
                }
            }, POLLING_INTERVALL_MS, POLLING_INTERVALL_MS);
        }
    }

    @Override
    public void onPause() {
        unregisterReceiver(pushReceiver);
        // cancel stops further runs, purge drops the cancelled task, and nulling the field lets
        // onResume create a new timer.
        pollTimer.cancel();
        pollTimer.purge();
        pollTimer = null;
        super.onPause();
    }

    /**
     * fromBackground chooses the error handler and, in the success listener, skips the tutorial
     * and inventory steps. forceIndicator always shows the loading indicator. For example, the
     * first onResume (false, false) with no rules yet shows the indicator; later resumes, after
     * rules are stored, do not; a poll (true, false) never does.
     */
    protected void loadGames(boolean fromBackground, boolean forceIndicator) {
        // The spinning label icon is stopped by the success listener after the result is
        // processed.
        playableGamesLabel.startIconAnim(loadingAnim);
        RequestErrorHandler errorHandler = null;
        if (fromBackground) {
            errorHandler = createPollErrorHandler();
        } else {
            errorHandler = getErrorHandler();
        }

        // With a null or empty session id no request is sent and a session-lost error goes to the
        // chosen handler. For polls that handler passes it on to the regular one.
        if (getAuthManager().getSessionId() != null && !"".equals(getAuthManager().getSessionId())) {
            GameListParams params = new GameListParams();
            // Sends the versions of games the repository already holds, together with the push
            // registration id.
            params.setKnownVersions(gameRepository.getKnownGameVersions());
            params.setPushToken(gcmController.getGcmRegistrationId());
            Request<GameListResult> request = getRequestFactory().createGameListRequest(getUserUpdateListener(), params);

            if (forceIndicator || (getApplicationContext().getRules() == null && !fromBackground)) {
                request.setIndicator(getLoadingIndicator());
            }
            RequestSuccessListener<GameListResult> successListener = new GameListRequestSuccessListener(fromBackground);
            request.addRequestListener(new RequestSuccessListenerAdapter<GameListResult>(errorHandler, successListener));
            request.execute();
        } else {
            errorHandler.handleException(new RemoteException(RequestResultCodes.ERR_SESSION_LOST, ""));
        }
    }

    /**
     * Background errors are only logged, except session loss, which is also passed to the
     * activity's regular error handler.
     */
    private RequestErrorHandler createPollErrorHandler() {
        return new RequestErrorHandler() {
            @Override
            public void handleException(Exception exception) {
                if (exception instanceof RemoteException && ((RemoteException)exception).getResponseCode() == RequestResultCodes.ERR_SESSION_LOST) {
                    getErrorHandler().handleException(exception);
                }
                GLog.e(TAG, "poll error: " + exception.getMessage());
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The settings button, the player name and the player image all open settings.
        if (v.getId() == R.id.btnSettings || v.getId() == R.id.tvName || v.getId() == R.id.rivImage) {
            getSoundEffects().click();
            gotoSettings();
        } else if (v.getId() == R.id.btnNewGame) {
            getSoundEffects().click();
            gotoChooseGameType();
        } else if (v.getId() == R.id.actionBarCoinsView) {
            getSoundEffects().click();
            gotoShopActivity();
        } else if (v.getId() == R.id.tvRanking) {
            getSoundEffects().click();
            gotoRankingActivity();
        }
    }

    @Override
    public void onChatClick(Game game) {
        gotoChatActivity(game);
    }

    private void gotoChooseGameType() {
        Intent i = new Intent(this, ChooseGameType.class);
        startActivity(i);
    }

    /**
     * The server delete runs first, with the loading indicator. Only on success are the local
     * closed games removed and the closed section re-read, so a failed request leaves the list
     * unchanged.
     */
    private void deleteClosedGames() {
        Request<DeleteClosedGamesResult> request = getRequestFactory().createDeleteClosedGamesRequest();
        request.setIndicator(getLoadingIndicator());
        request.addRequestListener(new RequestSuccessListenerAdapter<DeleteClosedGamesResult>(getErrorHandler(), new RequestSuccessListener<DeleteClosedGamesResult>() {
            @Override
            public void onSuccess(DeleteClosedGamesResult result) {
                gameRepository.deleteClosedGames();
                closedGamesAdapter.setData(gameRepository.getClosedGames());
            }
        }));
        request.execute();
    }

    private class ReloadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getSoundEffects().click();
            loadGames(false, true);
        }

    }

    private class DeleteClosedGamesClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getSoundEffects().click();
            deleteClosedGames();
        }

    }

    private void gotoRankingActivity() {
        Intent rankingIntent = new Intent(this, RankingActivity.class);
        startActivity(rankingIntent);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return true;
    }

    private void gotoSettings() {
        Intent i = new Intent(this, Settings.class);
        startActivity(i);
    }

    /**
     * The merged adapter also returns labels, buttons and the CPS bar, which are not Game objects
     * and are ignored. Waiting placeholder games and canceled games cannot be opened.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object itemData = parent.getItemAtPosition(position);
        if (itemData instanceof Game) {
            Game g = (Game)itemData;
            if (!g.isWaitingPlacerholderGame() && !g.isCanceled()) {
                getSoundEffects().click();
                CurrentGameSingleton.createInstance(g);
                gotoMatchActivity();
            }
        }
    }

    private void gotoTutorialActivity() {
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }

    /**
     * Each request gets its own listener, so a poll and a foreground reload running together keep
     * their own fromBackground value.
     */
    public class GameListRequestSuccessListener implements RequestSuccessListener<GameListResult> {
        private boolean fromBackground;

        public GameListRequestSuccessListener(boolean fromBackground) {
            this.fromBackground = fromBackground;
        }

        @Override
        public void onSuccess(GameListResult result) {
            // Runs first so that rules, repository and header are updated before the ad, tutorial
            // and CPS steps.
            processRequestResult(result);

            refreshAds();

            if (!fromBackground) {
                // An unseen tutorial takes precedence; any pending inventory update waits for a
                // later foreground load.
                if (!getApplicationContext().getPreferences().isTutorialSeen()) {
                    gotoTutorialActivity();
                } else if (getApplicationContext().isUpdateInventoryPending()) {
                    // The pending flag is cleared before the update starts, so later loads do not
                    // repeat it. The billing registry gets the user from this result, and the
                    // indicator shown below is hidden when the inventory query finishes, whether
                    // it succeeded or not.
                    getApplicationContext().setUpdateInventoryPending(false);
                    billingContext.getRegistry().updateUser(result.getUser());
                    updateInventoryComponent.setUpdateInventoryListener(new UpdateInventoryComponent.UpdateInventoryListener() {
                        @Override
                        public void onQueryInventoryFinished(boolean success) {
                            getLoadingIndicator().hide();
                        }
                    });
                    getLoadingIndicator().show();
                    updateInventoryComponent.updateInventory();
                }
            }

            playableGamesLabel.stopIconAnim();

            processCps(result);
        }

        /**
         * Gives the CPS controller the user's email and premium flag before loading the bar. A new
         * app-of-the-day object is created on every successful load, polls included.
         */
        private void processCps(GameListResult result) {
            String email = result.getUser().getEmail();
            boolean hasPaid = result.getUser().isHasPremium();

            CpsController.getInstance().setUserInfo(new CpsUserInfo(email, hasPaid));
            cpsBarView.load();
            appOfTheDay = new CpsAppOfTheDay(GameList.this);
            appOfTheDay.loadIntoCache();
            appOfTheDay.showIfCached();
        }

        private void refreshAds() {
            // Ads are shown or removed on every successful load, so a change to the user's ad
            // feature takes effect at the next poll.
            if (getOwnUser().getFeature().hasAds()) {
                showAd();
            } else {
                destroyAd();
            }
        }

        private void processRequestResult(GameListResult result) {
            Rules rules = result.getRules();
            // Storing the rules is what stops later foreground loads from showing the indicator
            // (the rules null check in loadGames).
            getApplicationContext().setRules(rules);

            int maxRoundHours = rules.getMaxRoundHours();
            // maxRoundHours is set on all three adapters before setData below, so the refreshed
            // rows use the current limit.
            closedGamesAdapter.setMaxRoundHours(maxRoundHours);
            waitingGamesAdapter.setMaxRoundHours(maxRoundHours);
            playableGamesAdapter.setMaxRoundHours(maxRoundHours);

            // The server result is merged into the repository, and each section then re-reads its
            // list from the repository instead of from the raw result.
            gameRepository.updateWithGameListResult(result);
            playableGamesAdapter.setData(gameRepository.getOpenGames());
            closedGamesAdapter.setData(gameRepository.getClosedGames());
            waitingGamesAdapter.setData(gameRepository.getWaitingGames());
            starsBarView.setStars(result.getUser().getStars());
            rankView.setRank(result.getUser().getLevel());
            tvName.setText(result.getUser().getName());
            rivImage.loadUserImage(result.getUser());
        }
    }
}
