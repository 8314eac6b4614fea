package com.obrabex.apps.guimiquan.live.userintereact.like.floatanim.physics;

import android.graphics.PointF;

public class AlphaField{

        private double constantField;

        public AlphaField(float height){
            this.constantField = height * 0.6d;
        }

        public int value(PointF p){
            if (p.y > constantField){
                return 255;
            } else {
                return (int)(p.y / constantField * 255d);
            }
        }
    }
