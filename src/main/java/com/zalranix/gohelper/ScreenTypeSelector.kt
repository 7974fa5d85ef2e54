/*
 * List-dialog selection callback that maps the chosen index to its screen type and passes it on;
 * an index outside screenTypes throws.
 */
package com.zalranix.gohelper

import com.zalranix.gohelper.enums.ActivateScreenType

class ScreenTypeSelector(
    private val screenTypes: Array<ActivateScreenType>,
    private val callback: UnaryFunction<ActivateScreenType, UnitValue>
) : RenderableLambda<UnitValue>(3), TernaryFunction<MaterialDialog, Int, CharSequence?, UnitValue> {

    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence?): UnitValue {
        callback.invoke(screenTypes[index])
        return UnitValue
    }
}
