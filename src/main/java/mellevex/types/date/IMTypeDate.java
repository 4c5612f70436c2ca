package mellevex.types.date;

import mellevex.types.IMType;

/**
 * The date and time types.
 */
public abstract class IMTypeDate extends IMType
{
}
