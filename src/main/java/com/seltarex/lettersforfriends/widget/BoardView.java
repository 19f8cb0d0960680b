/*
 * Runs the 4x4 letter board: it builds 16 tiles, turns a finger swipe across adjacent tiles into a
 * word and a path, and reports each step to a BoardListener. A touch-down starts the path, each
 * move adds a tile that is new and next to the last one, and lifting or canceling reports the
 * final word and path and clears all tiles. loadBoard fills in letters, scores and bonuses,
 * stopAndDestroy animates the tiles away and blocks further input, and showInspiration lights up a
 * given path tile by tile from a background task.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.seltarex.lettersforfriends.api.entity.Board;
import com.seltarex.lettersforfriends.layout.SquareGridLayout;
import com.seltarex.lettersforfriends.model.BoardPath;
import com.seltarex.lettersforfriends.model.BonusType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoardView extends SquareGridLayout {

    private static final int CHARS_COUNT = 16;

    /**
     * Tiles in board index order: index i sits at grid position (i % 4, i / 4).
     */
    private TileView[] chars;
    /**
     * The tiles of the current swipe in the order they were touched; its order makes the word and
     * the path.
     */
    private List<TileView> activeChars = new ArrayList<TileView>(CHARS_COUNT);
    private BoardListener listener;
    /**
     * Set once by stopAndDestroy and never cleared, so the board stops taking touches for good.
     */
    private boolean destroying = false;

    public BoardView(Context context) {
        super(context);
        init();
    }

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        chars = new TileView[CHARS_COUNT];
        for (int i = 0; i < CHARS_COUNT; i++) {
            TileView charView = new TileView(context);
            charView.setCharacter('A');
            // For example, i = 6 gives (2, 1) and i = 15 gives (3, 3).
            charView.setGridPosition((byte)(i % 4), (byte)(i / 4));
            ViewGroup.MarginLayoutParams layout = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
            addView(charView, layout);
            chars[i] = charView;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture so move and up events keep arriving; while
        // destroying, false lets touches pass through.
        if (!destroying) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moveStart(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    moveEnd();
                    break;
                case MotionEvent.ACTION_MOVE:
                    move(event.getX(), event.getY());
                    break;
                default:
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    private void moveStart(float x, float y) {
        // The first tile is marked before onSwipeStart, and its onSwipe call comes first too.
        move(x, y);
        if (listener != null) {
            listener.onSwipeStart();
        }
    }

    private void move(float x, float y) {
        TileView view = findView((int)x, (int)y);
        if (view != null) moveOverView(view);
    }

    /**
     * Tiles already in the path are ignored, so swiping back over one neither removes it nor adds
     * it twice. A tile that is not next to the last one is skipped, so the path only grows through
     * neighbours.
     */
    private void moveOverView(TileView view) {
        if (!activeChars.contains(view)) {
            if (!activeChars.isEmpty()) {
                TileView last = activeChars.get(activeChars.size() - 1);
                if (view.isNeighbourOf(last)) {
                    // Only the last tile of the path keeps its hover state.
                    last.setIsHovered(false);
                    activateView(view);
                }
            } else {
                activateView(view);
            }
        }
    }

    private void activateView(TileView tileView) {
        tileView.setActive(true);
        activeChars.add(tileView);
        // The listener gets a fresh word on each added tile, so it sees the word grow one letter
        // at a time.
        if (listener != null) listener.onSwipe(buildWord());
    }

    /**
     * Returns the first tile that reports a hit, or null when the point lies between or outside
     * tiles.
     */
    private TileView findView(int x, int y) {
        for (TileView view : chars) {
            if (view.isHit(x, y)) return view;
        }
        return null;
    }

    /**
     * Reports before clearing, because the word and path are built from activeChars. An empty
     * swipe still calls onSwipeEnd, with an empty word and path.
     */
    private void moveEnd() {
        if (listener != null) {
            BoardPath path = buildPath();
            StringBuilder word = buildWord();
            listener.onSwipeEnd(word, path);
        }
        for (TileView v : chars) {
            v.setActive(false);
        }
        activeChars.clear();
    }

    private StringBuilder buildWord() {
        StringBuilder word = new StringBuilder(CHARS_COUNT);
        for (TileView tile : activeChars) {
            word.append(tile.getCharacter());
        }
        return word;
    }

    private BoardPath buildPath() {
        Byte[] path = new Byte[activeChars.size()];
        int i = 0;
        for (TileView tile : activeChars) {
            path[i++] = tile.getIndex();
        }
        return BoardPath.fromArray(path);
    }

    public void setBoardListener(BoardListener listener) {
        this.listener = listener;
    }

    /**
     * The letters string needs at least 16 characters. Letters missing from scores get score 1.
     * Bonus keys are used directly as tile indexes, so they must lie in 0 to 15.
     */
    public void loadBoard(Board board, Map<Character, Byte> scores) {
        for (int i = 0; i < CHARS_COUNT; i++) {
            char character = board.getLetters().charAt(i);
            chars[i].setCharacter(character);
            Byte score = scores.get(character);
            if (score == null) score = 1;
            chars[i].setScore(score);
        }
        for (Byte index : board.getBoni().keySet()) {
            chars[index].setBonusType(BonusType.fromValue(board.getBoni().get(index)));
        }
    }

    public interface BoardListener {
        void onBoardDestroyed();
        void onSwipeStart();
        void onSwipe(StringBuilder word);
        void onSwipeEnd(StringBuilder word, BoardPath path);
    }

    /**
     * Start offsets step by 50 ms from 250 ms, so the last tile starts at 15 * 50 + 250 = 1000 ms.
     * All animations are alike, so the last tile finishes last and only it reports
     * onBoardDestroyed. setFillAfter keeps the tiles in their end state.
     */
    public void stopAndDestroy() {
        destroying = true;
        // Ends any swipe in progress, so the listener still gets onSwipeEnd for it.
        moveEnd();
        for (int i = 0; i < CHARS_COUNT; i++) {
            Animation anim = AnimationUtils.makeOutAnimation(getContext(), true);
            anim.setFillAfter(true);
            anim.setStartOffset(i * 50 + 250); // staged animation
            if (i == CHARS_COUNT - 1) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // report after all animations completes
                        if (listener != null) listener.onBoardDestroyed();
                    }
                });
            }
            chars[i].startAnimation(anim);
        }
    }

    /**
     * The path must hold at least one index, because the first one is marked before the task
     * starts.
     */
    public void showInspiration(BoardPath inspirationPath) {
        InspirationAnim anim = new InspirationAnim(inspirationPath.asArray());
        anim.execute();
    }

    public void resetInspiration() {
        for (TileView view : chars) {
            view.setInspired(false);
            view.setInspiredFirst(false);
        }
    }

    /**
     * onPreExecute and onProgressUpdate run on the UI thread and change tiles, while
     * doInBackground only waits and reports positions. For a path of four tiles the first is
     * marked at once and the others at about 150, 300 and 450 ms.
     */
    private class InspirationAnim extends AsyncTask<Void, Byte, Void> {

        private final long SLEEP_DURATION_MS = 150L;
        private Byte[] path;

        public InspirationAnim(Byte[] path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            chars[path[0]].setInspiredFirst(true);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Byte... values) {
            // The value is a position in the path, not a tile index; the tile comes from
            // path[index].
            int index = values[0];
            chars[path[index]].setInspired(true);
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (byte index = 1 ; index < path.length ; index++) {
                try {
                    Thread.sleep(SLEEP_DURATION_MS);
                } catch (InterruptedException e) { /* ignore */ }
                publishProgress(index);
            }
            return null;
        }
    }
}
