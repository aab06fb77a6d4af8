/*
 * Shows a fixed block of Russian-language HTML text about a radio holding in a single TextView.
 * The text is built and rendered entirely in onCreateView, and the only stored state is the
 * Context kept in onAttach.
 */
package vellavio.ru.relaxfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vellavio.ru.relaxfm.R;

public class AboutCompanyFragment extends Fragment {
    Context context;

    /**
     * Factory used instead of a constructor; it sets no arguments Bundle, so every instance shows
     * the same content.
     */
    public static AboutCompanyFragment getInstance (){
        AboutCompanyFragment fragment = new AboutCompanyFragment();
        return  fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the fragment's lifetime once attached; onCreateView works from the inflater
        // alone.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentview = inflater.inflate(R.layout.tab_about_company, container, false);
        TextView textView = (TextView)fragmentview.findViewById(R.id.textAboutCompany);
        // Paragraphs are marked with p tags so that the HTML conversion splits them into separate
        // blocks; the newline characters between them have no layout effect in HTML.
        String str = "<p>ГПМ Радио – крупнейший российский радиохолдинг. Ведет свою историю с 2003 года (до 2016 года – ВКПМ).</p>\n" +
                "<p style=\"text-indent: 25px;\">ГПМ Радио объединяет девять радиобрендов («Авторадио», Радио ENERGY, «Юмор FM», Радио Romantika, Comedy Radio, Like FM, Relax FM, Детское радио, «Эхо Москвы»), а также Онлайн Радио 101.ru и сеть собственных филиалов в крупнейших городах России. На сегодняшний день филиалы корпорации открыты в Санкт-Петербурге, Новосибирске, Екатеринбурге, Ростове-на-Дону, Красноярске, Казани, Перми, Самаре. Радиостанции ГПМ Радио звучат на всей территории Российской Федерации, а также в странах СНГ и в ряде стран Европы.</p>\n" +
                "<p>ГПМ Радио - один из самых титулованных радиохолдингов. Станции ГПМ Радио неоднократно становились лауреатами Национальной премии «Радиомания», премии «Брэнд Года/Effie», музыкальной премии «Овация», премии МК «ZD AWARDS» и многих других авторитетных наград.</p>\n" +
                "<p>ГПМ Радио – единственная среди российских медиакомпаний, удостоенная международной премии NAB (Национальной ассоциации телерадиовещателей США) – International Broadcasting Excellence Award, и дважды отмеченная дипломами NYF's International Radio Program Awards.</p>\n";
        // Html.fromHtml turns the markup into styled spanned text, so the TextView shows
        // paragraphs rather than raw tags.
        textView.setText(Html.fromHtml(str));
        return fragmentview;
    }
}
