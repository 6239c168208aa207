/*
 * Checks badge layout parsing on a mix of typed and untyped elements. Eight elements go in and six
 * come out, with missing types inferred from the fields each element has.
 */
package com.quarolio.kiosk.badges

import org.junit.Assert.assertEquals
import org.junit.Test

class BadgeElementRulesTest {
    @Test
    fun missingTypeIsInferredAndUndecodableElementsAreDropped() {
        val layout = BadgeModelsKt.parseBadgeLayout(
            """{"elements":[
              {"text":"Visitor","field":"visitorPhoto"},
              {"field":"visitorPhoto","width":90,"height":90},
              {"field":"visitorName"},
              {"width":10,"height":10,"format":"code128"},
              {"width":10,"height":10},
              {"x":5},
              {"type":"text","fontSize":"big"},
              {"type":"inlineRow","items":[{"kind":"dot"}]}]}""",
        )
        assertEquals(listOf("static", "photo", "text", "barcode", "rect", "inlineRow"), layout.parsedElements().map { it.type })
        // The JSON gives no layout size, so 1063 by 650 is the size the parser is expected to fall
        // back to.
        assertEquals(1063 to 650, layout.width to layout.height)
    }
}
