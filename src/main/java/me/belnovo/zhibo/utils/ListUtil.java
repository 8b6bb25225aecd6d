/*
 * Small static list helpers that take callbacks. countMatching counts elements by a predicate that
 * also receives each element's position, joinMapped joins elements with a separator after an
 * optional conversion, and mapList converts every element into a new ArrayList.
 */
package me.belnovo.zhibo.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtil<T> {
    public interface Converter<T1, T2> {
        T2 convert(T1 from);
    }

    public interface IndexPredicate<Bean> {
        boolean test(int index, Bean t);
    }

    public static <Bean> int countMatching(List<Bean> list, IndexPredicate<Bean> predicate){
        int count = 0;
        int i = 0;
        // The index counts from 0 in iteration order and is passed to the predicate along with
        // each element.
        for(Bean t:list){
            if(predicate.test(i,t)){
                count++;
            }
            i++;
        }
        return count;
    }


    public static String  join(List list, String split){
        return joinMapped(list,null,split);
    }

    public static <T1, T2> String joinMapped(List<T1> list, Converter<T1, T2> converter, String split) {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        if(null != converter){
            for(T1 o:list){
                sb.append(converter.convert( o));
                // The separator goes between items but not after the last: [1, 2, 3] with ","
                // gives "1,2,3", and an empty list gives "". With no converter, each element is
                // appended through its toString, and a null element becomes "null".
                if ((list.size() -1) != index) {
                    sb.append(split);
                }
                index++;
            }
        }else{
            for(T1 o:list){
                sb.append(o);
                if ((list.size() -1) != index) {
                    sb.append(split);
                }
                index++;
            }
        }
        return sb.toString();
    }

    public static <T1, T2> List<T2> mapList(List<T1> list, Converter<T1, T2> converter) {
        List<T2> list2 = new ArrayList<>();
        for (T1 t : list) {
            list2.add(converter.convert(t));
        }
        return list2;
    }
}
