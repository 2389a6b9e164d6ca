/*
 * Three ordered positions; their ordinal() values follow the order START, MIDDLE, END.
 */
package com.zentarel.preggobooth.enums;

public enum ETutorialPosition {
	START,
	MIDDLE,
	END
}
