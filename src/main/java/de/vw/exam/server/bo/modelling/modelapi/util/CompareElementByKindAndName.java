/*
 * Orders elements first by the numeric value of their element kind and then by name, and offers
 * one shared comparator instance for IElement.
 */
package de.vw.exam.server.bo.modelling.modelapi.util;

import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;

import java.util.Comparator;

public class CompareElementByKindAndName<T extends IElement>
    implements Comparator<T>
{

    /** Same for everybody **/
    public static final Comparator<IElement> INSTANCE = new CompareElementByKindAndName<IElement>();

	@Override
    public int compare(T o1, T o2)
    {
        // Kind values 2 and 5 give -3, so the first element sorts earlier.
        int diff = o1.getElementKind().getValue() - o2.getElementKind().getValue();
        if (diff != 0)
        {
            return diff;
        }
        return o1.getName().compareTo(o2.getName());
    }
}
