package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.seltarex.lettersforfriends.api.entity.Board;
import com.seltarex.lettersforfriends.layout.SquareGridLayout;
import com.seltarex.lettersforfriends.model.BoardPath;
import com.seltarex.lettersforfriends.model.BonusType;
import com.seltarex.lettersforfriends.view.ViewUtil;

/**
 * Game board with GameResultTileViews in a square grid
 *
 */
public class GameResultBoardView extends SquareGridLayout {
	private static final int SQUARE_SIZE = 4;

	/** space between tiles in dp */
	private static final int MARGIN_DP = 2;

	private GameResultTileView tiles[];

	public GameResultBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameResultBoardView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// 16 tiles; tile i is the i-th child added, which is also the index used by letters,
		// bonuses and paths.
		setSize(SQUARE_SIZE);

		// create tiles
		tiles = new GameResultTileView[SQUARE_SIZE * SQUARE_SIZE];
		int margin = ViewUtil.dpToPx(getContext(), MARGIN_DP);
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = new GameResultTileView(getContext());

			MarginLayoutParams layoutParams = new MarginLayoutParams(
					MarginLayoutParams.MATCH_PARENT,
					MarginLayoutParams.MATCH_PARENT);
			layoutParams.setMargins(margin, margin, margin, margin);

			addView(tiles[i], layoutParams);
		}
	}

	/**
	 * Loads the letters of the game board and sets the bonus tiles.
	 *
	 * @param board {@link Board}
	 */
	public void loadBoard(final Board board) {
		// set letters
		for(int i = 0; i < tiles.length; i++) {
			// letters must hold at least 16 characters or charAt throws; any extra characters are
			// ignored.
			char c = board.getLetters().charAt(i);
			tiles[i].setText(String.valueOf(c));
		}

		// set bonus tiles
		for(Byte location : board.getBoni().keySet()) {
			BonusType bonus = BonusType.fromValue(board.getBoni().get(location));
			// The Byte key is unboxed as the tile index (0 to 15). Bonuses are only set here,
			// never cleared, so a tile keeps an earlier bonus when a later board has no key for
			// it. setBonus only stores the value; the border appears on the tile's next background
			// change.
			tiles[location].setBonus(bonus);
		}
	}

	/**
	 * Highlights the specified path on the board.
	 * @param boardPath The path that should be highlighted.
	 * @see {@link GameResultBoardView#reset()}
	 */
	public void showPath(BoardPath boardPath) {
		// Clears every tile, including a previous start tile, before the new path is drawn.
		reset();

		// highlight path
		tiles[boardPath.get(0)].setHighlighted(true);
		for(int i = 1; i < boardPath.length(); i++) {
			tiles[boardPath.get(i)].setActive(true);
		}
	}


	private void reset() {
		for (GameResultTileView tile : tiles){
			// setActive(false) redraws the background without highlight, so it also undoes
			// setHighlighted(true).
			tile.setActive(false);
		}
	}
}
