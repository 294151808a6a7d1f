/*
 * Selects a trigger's dataType name for joining triggers into text.
 */
package app.job.mapper

import app.trigger.Trigger

object NameSelector : (Trigger) -> CharSequence {
    override fun invoke(trigger: Trigger): CharSequence = trigger.dataType().name
}
