package mellevex.taskd;

import java.util.Properties;

/**
 * A task of which one waiting copy is enough: a new task with the same duplicate id replaces the
 * one waiting.
 */
public interface Collapsible
{
	TaskDuplicate getDuplicateID(Properties params);
}
