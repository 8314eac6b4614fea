package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import com.obrabex.libs.common.ui.Tip;

/**
 * Shows the user a message chosen from a server return code.
 */
public class GmqTip extends Tip {
    public static void showWithRet(Context context, int ret) {
        String text = "";
        text = getTips(context, ret);
        show(context, text);
    }
    
    private static String getTips(Context context, int ret) {
        // The numbers in getTipsId are resource ids fixed at build time; if the resources change,
        // getString may throw Resources.NotFoundException or show the wrong text.
        return context.getString(getTipsId(ret));
    }
    
    // 按返回码取提示文案的字符串资源id
    private static int getTipsId(int ret) {
        // Any return code not listed below falls back to this default message resource.
        int id = 2131493389;
        // Return codes are not contiguous: 4 to 16, 20, 50, 87 to 89, 97 to 102 and the other gaps
        // all use the default message.
        switch (ret) {
            case 1:
                id = 2131493927;
                break;
            case 2:
                id = 2131494003;
                break;
            case 3:
                id = 2131494019;
                break;
            case 17:
                id = 2131493974;
                break;
            case 18:
                id = 2131493984;
                break;
            case 19:
                id = 2131493992;
                break;
            case 21:
                id = 2131494010;
                break;
            case 22:
                id = 2131494011;
                break;
            case 23:
                id = 2131494012;
                break;
            case 24:
                id = 2131494013;
                break;
            case 25:
                id = 2131494014;
                break;
            case 26:
                id = 2131494015;
                break;
            case 27:
                id = 2131494016;
                break;
            case 28:
                id = 2131494017;
                break;
            case 29:
                id = 2131494018;
                break;
            case 30:
                id = 2131494020;
                break;
            case 31:
                id = 2131494021;
                break;
            case 32:
                id = 2131494022;
                break;
            case 33:
                id = 2131494023;
                break;
            case 34:
                id = 2131494024;
                break;
            case 35:
                id = 2131494025;
                break;
            case 36:
                id = 2131494026;
                break;
            case 37:
                id = 2131494027;
                break;
            case 38:
                id = 2131494028;
                break;
            case 39:
                id = 2131494029;
                break;
            case 40:
                id = 2131494030;
                break;
            case 41:
                id = 2131494031;
                break;
            case 42:
                id = 2131494032;
                break;
            case 43:
                id = 2131494033;
                break;
            case 44:
                id = 2131494034;
                break;
            case 45:
                id = 2131494035;
                break;
            case 46:
                id = 2131494036;
                break;
            case 47:
                id = 2131494037;
                break;
            case 48:
                id = 2131494038;
                break;
            case 49:
                id = 2131494039;
                break;
            case 51:
                id = 2131494040;
                break;
            case 52:
                id = 2131494041;
                break;
            case 53:
                id = 2131494042;
                break;
            case 54:
                id = 2131494043;
                break;
            case 55:
                id = 2131494044;
                break;
            case 56:
                id = 2131494045;
                break;
            case 57:
                id = 2131494046;
                break;
            case 58:
                id = 2131494047;
                break;
            case 59:
                id = 2131494048;
                break;
            case 60:
                id = 2131494049;
                break;
            case 61:
                id = 2131494050;
                break;
            case 62:
                id = 2131494051;
                break;
            case 63:
                id = 2131494052;
                break;
            case 64:
                id = 2131494053;
                break;
            case 65:
                id = 2131494054;
                break;
            case 66:
                id = 2131494055;
                break;
            case 67:
                id = 2131494056;
                break;
            case 68:
                id = 2131494057;
                break;
            case 69:
                id = 2131494058;
                break;
            case 70:
                id = 2131494059;
                break;
            case 71:
                id = 2131494060;
                break;
            case 72:
                id = 2131494061;
                break;
            case 73:
                id = 2131494062;
                break;
            case 74:
                id = 2131494063;
                break;
            case 75:
                id = 2131494064;
                break;
            case 76:
            	id = 2131494065;
            	break;
            case 77:
            	id = 2131494066;
            	break;
            case 78:
            	id = 2131494067;
            	break;
            case 79:
            	id = 2131494068;
            	break;
            case 80:
            	id = 2131494069;
            	break;
            case 81:
            	id = 2131494070;
            	break;
            case 82:
            	id = 2131494071;
            	break;
            case 83:
            	id = 2131494072;
            	break;
            case 84:
            	id = 2131494073;
            	break;
            case 85:
            	id = 2131494074;
            	break;
            case 86:
            	id = 2131494075;
            	break;
            case 90:
            	id = 2131494076;
            	break;
        	case 91:
        		id = 2131494077;
        		break;
        	case 92:
        		id = 2131494078;
        		break;
        	case 93:
        		id = 2131494079;
        		break;
        	case 94:
        		id = 2131494080;
        		break;
        	case 95:
        		id = 2131494081;
        		break;
        	case 96:
        		id = 2131494082;
        		break;

            case 103:
                id = 2131493928;
                break;
            case 104:
                id = 2131493929;
                break;
            case 105:
                id = 2131493930;
                break;
            case 106:
                id = 2131493931;
                break;
            case 107:
                id = 2131493932;
                break;
            case 108:
                id = 2131493933;
                break;
            case 109:
                id = 2131493934;
                break;
            case 110:
                id = 2131493935;
                break;
            case 111:
                id = 2131493936;
                break;
            case 112:
                id = 2131493937;
                break;
            case 113:
                id = 2131493938;
                break;
                
            case 120:
                id = 2131493939;
                break;
            case 121:
                id = 2131493940;
                break;
            case 122:
                id = 2131493941;
                break;
            case 123:
                id = 2131493942;
                break;
            case 124:
                id = 2131493943;
                break;
            case 125:
                id = 2131493944;
                break;
                
            case 130:
                id = 2131493945;
                break;
            case 131:
                id = 2131493946;
                break;
            case 132:
                id = 2131493947;
                break;
            case 133:
                id = 2131493948;
                break;
            case 134:
                id = 2131493949;
                break;
            case 135:
                id = 2131493950;
                break;
            case 136:
                id = 2131493951;
                break;
            case 137:
                id = 2131493952;
                break;
            case 138:
                id = 2131493953;
                break;
            case 139:
                id = 2131493954;
                break;
                
            case 140:
                id = 2131493955;
                break;
            case 141:
                id = 2131493956;
                break;
            case 142:
                id = 2131493957;
                break;
            case 143:
                id = 2131493958;
                break;
            case 144:
                id = 2131493959;
                break;
            case 145:
                id = 2131493960;
                break;
            case 146:
                id = 2131493961;
                break;
            case 147:
                id = 2131493962;
                break;
            case 148:
                id = 2131493963;
                break;
            case 149:
                id = 2131493964;
                break;
                
            case 150:
                id = 2131493965;
                break;
            case 151:
                id = 2131493966;
                break;
            case 152:
                id = 2131493967;
                break;
            case 153:
                id = 2131493968;
                break;
            case 154:
                id = 2131493969;
                break;
            case 155:
                id = 2131493970;
                break;
            case 156:
                id = 2131493971;
                break;
            case 157:
                id = 2131493972;
                break;
            case 158:
                id = 2131493973;
                break;
                
            case 170:
                id = 2131493975;
                break;
            case 171:
                id = 2131493976;
                break;
            case 172:
                id = 2131493977;
                break;
            case 174:
                id = 2131493978;
                break;
            case 175:
                id = 2131493979;
                break;
            case 176:
                id = 2131493980;
                break;
            case 177:
                id = 2131493981;
                break;
            case 178:
                id = 2131493982;
                break;
            case 179:
                id = 2131493983;
                break;
                
            case 180:
                id = 2131493985;
                break;
            case 181:
                id = 2131493986;
                break;
            case 182:
                id = 2131493987;
                break;
            case 183:
                id = 2131493988;
                break;
            case 184:
                id = 2131493989;
                break;
                
            case 188:
                id = 2131493990;
                break;
            case 189:
                id = 2131493991;
                break;
            case 190:
                id = 2131493993;
                break;
            case 191:
                id = 2131493994;
                break;
            case 192:
                id = 2131493995;
                break;
            case 193:
                id = 2131493996;
                break;
            case 194:
                id = 2131493997;
                break;
            case 195:
                id = 2131493998;
                break;
            case 196:
                id = 2131493999;
                break;
            case 197:
                id = 2131494000;
                break;
            case 198:
                id = 2131494001;
                break;
                
            case 199:
                id = 2131494002;
                break;
            case 200:
                id = 2131494004;
                break;
            case 201:
                id = 2131494005;
                break;
            case 202:
                id = 2131494006;
                break;
            case 203:
                id = 2131494007;
                break;
            case 204:
                id = 2131494008;
                break;
            case 205:
                id = 2131494009;
                break;
                
            default:
                break;
            }
        return id;
        
    }
}
