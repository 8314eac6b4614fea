/*
 * Sorts each item into the first filter whose isInRule accepts it, trying filters in list order,
 * and returns the items that no filter took, in input order. Filters collect their own items
 * through addData, so their state holds the classified output.
 */
package com.obrabex.apps.guimiquan.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类器
 *
 */
class Classifier {

    /**
     * 分类函数
     *
     * @param data 需要分类的数据
     * @param filterList 分析可以处理的数据集,将所有可以过滤的归到不为空的filter中 过滤条件按此filter的顺序进行
     * @return 无法过滤的数据
     */
    public static <T> List<T> classify(List<T> data,
                                       List<? extends ClassifyFilter<T>> filterList) {
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < data.size(); ++i) {
            T t = data.get(i);
            for (int k = 0; k < filterList.size(); ++k) {
                ClassifyFilter<T> currentfilter = filterList.get(k);
                if (currentfilter.isInRule(t)) {
                    currentfilter.addData(t);
                    break;
                }
                // An item counts as unmatched only after the last filter rejects it, so an empty
                // filterList classifies nothing and returns an empty list.
                if (k == filterList.size() - 1) {
                    // 匹配不上数据
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * 一条分类规则的接口实现
     *
     */
    public interface ClassifyFilter<T> {
        /**
         * 判断某条数据是否属于本分派规则
         *
         * @param t
         * @return true:符合分类规则; false:不符合分类规则
         */
        public boolean isInRule(T t);

        /**
         * 添加数据到分类列表中
         *
         * @param t
         */
        public void addData(T t);
    }

}
