/*
 * Maps integer codes 0 to 4 to bonus kinds; fromValue returns NONE for any code it does not know
 * instead of failing.
 */
package com.seltarex.lettersforfriends.model;

public enum BonusType
{
	NONE(0), DOUBLE_LETTER(1), DOUBLE_WORD(2), TRIPPLE_LETTER(3), TRIPPLE_WORD(4);

	private int	value;

	private BonusType(int value)
	{
		this.value = value;
	}

	public static BonusType fromValue(int value)
	{
		for (BonusType type : BonusType.values())
		{
			if (type.value == value)
			{
				return type;
			}
		}
		return NONE;
	}
}
