/*
 * Checks the ids in DrawableIds by reflection. ids maps each public field name to its int value,
 * sorted by name as plain strings, and idsOf keeps that order for one prefix. Each test compares a
 * whole expected list, so any gap, extra id or reordering fails.
 */
package app.ui.resources

import org.junit.Assert.assertEquals
import org.junit.Test

class DrawableIdsTest {

    private val ids = DrawableIds::class.java.fields.associate { it.name to it.getInt(null) }.toSortedMap()

    private fun idsOf(prefix: String) = ids.filterKeys { it.startsWith(prefix) }.values.toList()

    /**
     * run(5, 3) gives [5, 6, 7].
     */
    private fun run(first: Int, size: Int) = (first until first + size).toList()

    @Test
    fun idsRiseWithTheName() {
        assertEquals(ids.values.sorted(), ids.values.toList())
        assertEquals(0x7f0806fd, ids.getValue("sym_keyboard_delete_holo_dark"))
    }

    @Test
    fun categoryAndSelectorIdsAreConsecutiveRuns() {
        assertEquals(run(0x7f0806d9, 5), idsOf("orca_emoji_category_"))
        assertEquals(run(0x7f0806f2, 8), idsOf("selector_emoji_"))
    }

    @Test
    fun emojiIdsAreOneGaplessRunInNameOrder() {
        val emoji = idsOf("emoji_")
        assertEquals(run(0x7f080096, 1383), emoji)
        assertEquals(0x7f0805fc, ids.getValue("emoji_x"))
        assertEquals(0x7f0805ea, ids.getValue("emoji_871"))
    }
}
