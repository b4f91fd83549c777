package com.seltatix.androidutils;

public class Switch
{
    /**
     * Tworzy switch pobierający wartości ze zmiennej wartościowanej i pozwalający porównywać je z
     * ze wzorcami a następnie zwracać powiązane z wzorcami wyniki.
     */
    public static <T, R> ValuedSwitch<T, R> valued(T obj, Class<T> typeRefOfObj, Class<R> typeRefOfRet)
    {
        // The Class arguments only fix T and R for type inference; they are neither stored nor
        // checked.
        return new ValuedSwitch<T, R>(obj);
    }
}
