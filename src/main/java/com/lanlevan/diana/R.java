package com.lanlevan.diana;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int minasbuscar=0x7f050001;
        public static final int titulo=0x7f050000;
    }
    public static final class drawable {
        public static final int basque=0x7f020000;
        public static final int diana=0x7f020001;
        public static final int dianaa=0x7f020002;
        public static final int gatillo=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int pelota=0x7f020005;
        public static final int tio=0x7f020006;
    }
    public static final class id {
        public static final int action_settings=0x7f080026;
        public static final int adView=0x7f080003;
        public static final int adView1=0x7f080010;
        public static final int bandera=0x7f080012;
        public static final int banderaad=0x7f080009;
        public static final int buttonAceptar=0x7f08000e;
        public static final int buttonJugar=0x7f080019;
        public static final int buttonPais=0x7f080007;
        public static final int checkBoxDiana=0x7f08000d;
        public static final int editTextNick=0x7f080005;
        public static final int eliminar=0x7f080029;
        public static final int fondoinicio=0x7f080015;
        public static final int icon=0x7f080020;
        public static final int imageView1=0x7f08001a;
        public static final int linear1=0x7f08000f;
        public static final int linearLayout5=0x7f080016;
        public static final int lnrlay1=0x7f080001;
        public static final int lnrlay2=0x7f080002;
        public static final int lnrlay3=0x7f080006;
        public static final int lnrlay4=0x7f080008;
        public static final int lnrlay5=0x7f08000a;
        public static final int menu_settings=0x7f080021;
        public static final int musica=0x7f080023;
        public static final int myList=0x7f08001c;
        public static final int myListSelecPais=0x7f080011;
        public static final int nick=0x7f080014;
        public static final int nuevapartida=0x7f080022;
        public static final int pais=0x7f080013;
        public static final int posicion=0x7f08001e;
        public static final int preferencias=0x7f08002b;
        public static final int principal=0x7f08002a;
        public static final int puntos=0x7f08001f;
        public static final int radioGroup1=0x7f08000c;
        public static final int salir=0x7f080025;
        public static final int scrollView1=0x7f080000;
        public static final int textView1=0x7f080017;
        public static final int textViewNick=0x7f080004;
        public static final int textViewNivel=0x7f08000b;
        public static final int textViewTitulo=0x7f080018;
        public static final int textViewTituloLista=0x7f08001b;
        public static final int verprimeros=0x7f080028;
        public static final int verpuntuacion=0x7f080024;
        public static final int vertodos=0x7f080027;
        public static final int webViewResultados=0x7f08001d;
    }
    public static final class layout {
        public static final int activity_datos=0x7f030000;
        public static final int activity_lista_paises=0x7f030001;
        public static final int child_item=0x7f030002;
        public static final int group_item=0x7f030003;
        public static final int inicio=0x7f030004;
        public static final int lista=0x7f030005;
        public static final int main=0x7f030006;
        public static final int resultados=0x7f030007;
        public static final int rowlayout=0x7f030008;
    }
    public static final class menu {
        public static final int inicio=0x7f070000;
        public static final int juego=0x7f070001;
        public static final int lista=0x7f070002;
        public static final int lista_paises=0x7f070003;
        public static final int main=0x7f070004;
        public static final int menu_main=0x7f070005;
        public static final int resultados=0x7f070006;
    }
    public static final class raw {
        public static final int bang=0x7f040000;
    }
    public static final class string {
        public static final int aceptar=0x7f06001d;
        public static final int action_settings=0x7f060003;
        public static final int admob=0x7f060019;
        public static final int app_name=0x7f060001;
        public static final int botonjugar=0x7f060008;
        public static final int cargarpreferencias=0x7f06001b;
        public static final int confirmacion=0x7f060010;
        public static final int eliminar=0x7f06002b;
        public static final int explicacion=0x7f060007;
        public static final int faltanick=0x7f06000b;
        public static final int hello=0x7f060000;
        public static final int hello_world=0x7f060038;
        public static final int idioma=0x7f060036;
        public static final int instrucciones=0x7f06000d;
        public static final int introducenick=0x7f060021;
        public static final int menu_settings=0x7f060002;
        public static final int minasbuscar=0x7f06000c;
        public static final int musica=0x7f060031;
        public static final int nick=0x7f06000a;
        public static final int nickl=0x7f060016;
        public static final int nivel=0x7f060024;
        public static final int nohaypuntuaciones=0x7f060037;
        public static final int nuevapartida=0x7f06000e;
        public static final int preferencias=0x7f06001e;
        public static final int preferenciasguardadas=0x7f06001f;
        public static final int preferenciasnoguardadas=0x7f060020;
        public static final int preguntaeliminar=0x7f060012;
        public static final int preguntasalir=0x7f060011;
        public static final int principal=0x7f06002c;
        public static final int pulsaver=0x7f060035;
        public static final int puntos=0x7f060015;
        public static final int puntosl=0x7f060017;
        public static final int radiobuttondificil=0x7f060023;
        public static final int radiobuttonfacil=0x7f060022;
        public static final int rnick=0x7f060025;
        public static final int salir=0x7f06000f;
        public static final int selecbandera=0x7f06001c;
        public static final int sinconexion=0x7f06001a;
        public static final int sonidos=0x7f060032;
        public static final int tiempo=0x7f060034;
        public static final int title_activity_datos=0x7f060005;
        public static final int title_activity_inicio=0x7f060004;
        public static final int title_activity_lista_paises=0x7f060006;
        public static final int title_activity_lista_resultados=0x7f060014;
        public static final int title_activity_resultados=0x7f060013;
        public static final int titulo=0x7f060018;
        public static final int titulonick=0x7f060009;
        public static final int tupuntuacion=0x7f060033;
        public static final int verprimeros=0x7f060028;
        public static final int verprimerosdificil=0x7f06002a;
        public static final int verprimerosdificill=0x7f060030;
        public static final int verprimerosl=0x7f06002e;
        public static final int verpuntuacion=0x7f060026;
        public static final int vertodos=0x7f060027;
        public static final int vertodosdificil=0x7f060029;
        public static final int vertodosdificill=0x7f06002f;
        public static final int vertodosl=0x7f06002d;
    }
}
