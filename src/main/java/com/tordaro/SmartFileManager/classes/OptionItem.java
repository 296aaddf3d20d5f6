/*
 * Immutable menu option made of a title, an icon object and a key string, with value-based equals,
 * hashCode and toString over all three. Two options are equal only when all three fields are
 * equal, null fields included. This makes them usable as map keys or set members.
 */
package com.tordaro.SmartFileManager.classes;

import java.util.Objects;

import unnamed.MessageBuilder;

public final class OptionItem extends MessageBuilder
{
    private final String title;
    private final Object icon;
    private final String key;

    public OptionItem(String title, Object icon, String key)
    {
        this.title = title;
        this.icon = icon;
        this.key = key;
    }

    @Override
    public final boolean equals(Object o)
    {
        // Any non-OptionItem, including null, is unequal.
        if (o instanceof OptionItem)
        {
            OptionItem other = (OptionItem) o;
            return Objects.equals(title, other.title)
                && Objects.equals(icon, other.icon)
                && Objects.equals(key, other.key);
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        String titleValue = title;
        String keyValue = key;
        // Combines the three field hashes in a fixed order, so swapping title and icon values
        // changes the result; with all three fields null it gives 0.
        return 31 * (Objects.hashCode(icon) + 31 * Objects.hashCode(titleValue)) + Objects.hashCode(keyValue);
    }

    public Object icon()
    {
        return icon;
    }

    public String key()
    {
        return key;
    }

    public String title()
    {
        return title;
    }

    @Override
    public final String toString()
    {
        String titleValue = title;
        Object iconValue = icon;
        String keyValue = key;
        Object[] objects = {titleValue, iconValue, keyValue};
        String[] names;
        StringBuilder result;
        int i;

        // The field names are split from one string and paired by index with objects, producing
        // text such as "OptionItem[title=Copy, icon=null, key=copy]".
        names = "title;icon;key".length() == 0 ? new String[] {} : "title;icon;key".split(";");
        result = new StringBuilder("OptionItem[");
        {
            for (i = 0; i < names.length; ++i)
            {
                result.append(names[i]).append("=").append(objects[i]);
                if (i != names.length - 1)
                {
                    result.append(", ");
                }
            }
            return result.append("]").toString();
        }
    }
}
