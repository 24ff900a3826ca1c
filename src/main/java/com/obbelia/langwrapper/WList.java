/*
 * Wraps an ArrayList so callers can add, remove, map and iterate it through one object. The
 * wrapper holds the list by reference, so the ArrayList constructor and get() share the caller's
 * instance. apply and consume skip the CollcUtil helpers when the list is empty.
 */
package com.obbelia.langwrapper;

import com.obbelia.function.FConsumer;
import com.obbelia.function.FFunction;
import com.obbelia.util.CollcUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

public class WList<P>{

    private ArrayList<P> oriList = new ArrayList<>();

    public WList(){

    }

    public WList(P... ps){
        oriList = CollcUtil.ofList(ps);
    }

    public WList(ArrayList<P> oriList){
        // Stores the given list itself, not a copy, so later changes on either side show in both.
        this.oriList = oriList;
    }

    public static <P> WList<P> of(P... ps){
        return new WList<>(ps);
    }

    public static <P> WList<P> of(ArrayList<P> oriList){
        return new WList<>(oriList);
    }


    public ArrayList<P> get(){
        return oriList;
    }

    public boolean add(P p){
        return oriList.add(p);
    }

    public boolean addAll(Collection<P> c){
        return oriList.addAll(c);
    }

    public boolean remove(P p){
        return oriList.remove(p);
    }

    /**
     * Removes by position, unlike remove(P), which removes the first equal element.
     */
    public P remove(int index){
        return oriList.remove(index);
    }

    /**
     * 集合属性转换
     *
     * @param function
     * @param <P>
     * @param <R>
     * @return
     */
    public <P,R> WList<R> apply(FFunction<P,R> function){
        ArrayList<R> emptyList = new ArrayList<>();
        // On an empty or null list the function is never called, and a wrapper around a new empty
        // list comes back.
        if (CollcUtil.isEmpty(oriList)){
            return WList.of(emptyList);
        }

        return WList.of(CollcUtil.apply(oriList, function, emptyList));
    }

    public <P> void consume(FConsumer<P> fConsumer){
        if (isEmpty()) {
            return;
        }
        CollcUtil.consume(this.oriList, fConsumer);
    }

    public Boolean isEmpty(){
        return CollectionUtils.isEmpty(this.oriList);
    }

}
